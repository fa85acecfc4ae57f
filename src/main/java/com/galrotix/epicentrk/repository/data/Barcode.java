/*
 * Carries one user barcode with its type, balance and pass code as strings, and passes between
 * Android components as a Parcelable. Only barcode and balance can be changed, and pass gets a
 * value only when read from a Parcel.
 */
package com.galrotix.epicentrk.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A partner card / certificate barcode of the user, with its type, balance and pass code.
 */
public class Barcode implements Parcelable {
    private String barcode;
    private String barcodeType;
    private String balance;
    private String pass;

    public Barcode() {
    }

    public Barcode(String barcode, String barcodeType, String balance) {
        this.barcode = barcode;
        this.barcodeType = barcodeType;
        this.balance = balance;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. If either order changes alone,
     * values land in the wrong fields.
     */
    protected Barcode(Parcel in) {
        barcode = in.readString();
        barcodeType = in.readString();
        balance = in.readString();
        pass = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild Barcode objects from a Parcel.
     */
    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcode);
        dest.writeString(barcodeType);
        dest.writeString(balance);
        dest.writeString(pass);
    }

    @Override
    public int describeContents() {
        // 0 means the contents include no file descriptors.
        return 0;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPass() {
        return pass;
    }

    /**
     * Concatenates without separators and leaves out pass. For example, "123", "EAN" and "50" give
     * "123EAN50", and a null field adds the text "null".
     */
    public String getBody() {
        return barcode + barcodeType + balance;
    }

    @Override
    public String toString() {
        return "Barcode{" +
                "barcode='" + barcode + '\'' +
                ", barcodeType='" + barcodeType + '\'' +
                ", balance='" + balance + '\'' +
                ", pass='" + pass + '\'' +
                '}';
    }
}
