package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestTransactionsPojo extends AbstractDataPacket {

    @Expose
    @SerializedName("dateFrom")
    private String dateFrom;
    @Expose
    @SerializedName("dateTill")
    private String dateTill;
    /**
     * Transient, so it is not serialized. The same pattern both parses the inputs and renders them
     * into the body.
     */
    private transient SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private transient Date realDateFrom;
    private transient Date realDateTill;

    /**
     * This constructor leaves dateFrom, dateTill and their parsed dates null; the body then carries
     * "null" for each.
     */
    public RequestTransactionsPojo(String type, String userId, String signature) {
        this.type=type;
        this.userId = userId;
        this.signature=signature;

    }

    public RequestTransactionsPojo(String type, String userId, String signature, String dateFrom, String dateTill) {
        this.type = type;
        this.userId = userId;
        this.signature = signature;
        this.dateFrom = dateFrom;
        this.dateTill = dateTill;
        // A parse failure is only printed, leaving that parsed date and any after it null.
        try {
            this.realDateFrom = dateFormat.parse(dateFrom);
            this.realDateTill = dateFormat.parse(dateTill);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public String getDateFrom() {
        return dateFrom;
    }

    /**
     * Does not re-parse, so getBody keeps using the date parsed in the constructor.
     */
    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTill() {
        return dateTill;
    }

    public void setDateTill(String dateTill) {
        this.dateTill = dateTill;
    }

    @Override
    public String getBody() {
        // Signs the re-formatted dates rather than the raw strings, so they come out as
        // zero-padded dd/MM/yyyy. A missing date is signed as "null".
        return super.getBody() + (realDateFrom == null ? null : dateFormat.format(realDateFrom))
                + (realDateTill == null ? null : dateFormat.format(realDateTill));
    }
}
