/*
 * Holds a pushed certificate's partner id, barcode, type and balance as strings. The class
 * declares no constructor or setters, so the fields stay null unless something outside it fills
 * them.
 */
package com.galrotix.epicentrk.repository.data;

import java.util.Objects;

/**
 * A certificate issued to the user, as a push message carries it.
 */
public class BarcodeFromPush {
    private String partnerID;
    private String barcode;
    private String barcodeType;
    private String balance;

    public String getPartnerID() {
        return partnerID;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public String getBalance() {
        return balance;
    }

    @Override
    public int hashCode() {
        // The hash combines all four fields, so objects with equal field values get equal hashes.
        return Objects.hash(partnerID, barcode, barcodeType, balance);
    }

    @Override
    public String toString() {
        return "BarcodeFromPush{" +
                "partnerID='" + partnerID + '\'' +
                ", barcode='" + barcode + '\'' +
                ", barcodeType='" + barcodeType + '\'' +
                ", balance='" + balance + '\'' +
                '}';
    }
}
