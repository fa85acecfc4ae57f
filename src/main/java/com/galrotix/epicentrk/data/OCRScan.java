/*
 * Plain holder for one scanned receipt line: cheque number, product id, count and price, each kept
 * as a string. Gson maps it through the @SerializedName keys, which here equal the field names, so
 * renaming a field leaves the JSON key unchanged. The no-argument constructor lets Gson create an
 * instance before it fills the fields.
 */
package com.galrotix.epicentrk.data;

import com.google.gson.annotations.SerializedName;

public class OCRScan {

    @SerializedName("chequeNo")
    private String chequeNo;

    @SerializedName("productID")
    private String productID;

    @SerializedName("count")
    private String count;

    @SerializedName("price")
    private String price;

    public OCRScan() {
    }

    public OCRScan(String chequeNo, String productID, String count, String price) {
        this.chequeNo = chequeNo;
        this.productID = productID;
        this.count = count;
        this.price = price;
    }

    public String getChequeNo() {
        return chequeNo;
    }

    public void setChequeNo(String chequeNo) {
        this.chequeNo = chequeNo;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Debug text that quotes every field; a null field prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "OCRScan{" +
                "chequeNo='" + chequeNo + '\'' +
                ", productID='" + productID + '\'' +
                ", count='" + count + '\'' +
                ", price='" + price + '\'' +
                '}';
    }
}
