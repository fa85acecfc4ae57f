/*
 * Holds one partner record that Gson reads from JSON through the @SerializedName keys, and lets
 * that record pass between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel are a matched pair: each field is written and read in the same order and as the
 * same type, so adding, removing or reordering a field needs the same change in both. getBody
 * joins a fixed subset of the fields, plus each barcode's own getBody output, into one string.
 * ResponsePartnersListPojo.getBody chains these strings for every partner in a list.
 */
package com.galrotix.epicentrk.repository.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResponsePartnerPojo implements Parcelable {

    @Expose
    @SerializedName("PARTNER_ID")
    private String partnerId;
    @Expose
    @SerializedName("PARTNER_NAME")
    private String partnerName;
    @Expose
    @SerializedName("LOGO")
    private String logo;
    @Expose
    @SerializedName("BIG_LOGO")
    private String bigLogo;
    @Expose
    @SerializedName("LOGO_COLOR")
    private String logoColor;
    @Expose
    @SerializedName("MOBILE_OPERATOR")
    private int mobileOperator;
    @Expose
    @SerializedName("PARTNER_BAR_CODES")
    private List<Barcode> barcodes;
    @Expose
    @SerializedName("BALANCE")
    private String balance;
    @Expose
    @SerializedName("DISC_LOGO")
    private String discLogo;
    @Expose
    @SerializedName("DISC_COLOR")
    private String discColor;
    @Expose
    @SerializedName("EXCHANGE_RATE")
    private String exchangeRate;
    @Expose
    @SerializedName("MAP_LOGO")
    private String mapLogo;
    @Expose
    @SerializedName("DISCRETE")
    private String discrete;
    @Expose
    @SerializedName("ACTIVE")
    private int active;
    @SerializedName("BIG_DISC_LOGO")
    private String bigDiscLogo;
    /**
     * A raw list, so Gson's default untyped mapping turns JSON numbers into Double: a NOMINAL of
     * [50, 100] becomes [50.0, 100.0], and those Doubles are what the parcel round trip writes and
     * restores.
     */
    @SerializedName("NOMINAL")
    private ArrayList nominals;
    @SerializedName("CURRENCY_NAME")
    private String currencyName;
    @SerializedName("PHONE_REGEX")
    private String phoneRegex;
    @SerializedName("COUNTRY_CODE")
    private String countryCode;
    @SerializedName("FIRST_NAME")
    private String fName;
    @SerializedName("SECOND_NAME")
    private String sName;
    @SerializedName("THIRD_NAME")
    private String tName;
    @SerializedName("AMOUNTS")
    private String amounts;

    /**
     * Reads each value in exactly the order writeToParcel writes it. One mismatched or missing
     * read shifts every later read, so all fields after that point would be filled from the wrong
     * slots.
     */
    protected ResponsePartnerPojo(Parcel in) {
        partnerId = in.readString();
        partnerName = in.readString();
        logo = in.readString();
        bigLogo = in.readString();
        logoColor = in.readString();
        mobileOperator = in.readInt();
        // Returns null when writeTypedList was given null, so a null barcode list comes back as
        // null; Barcode.CREATOR must read back exactly what Barcode writes.
        barcodes = in.createTypedArrayList(Barcode.CREATOR);
        balance = in.readString();
        discLogo = in.readString();
        discColor = in.readString();
        exchangeRate = in.readString();
        mapLogo = in.readString();
        discrete = in.readString();
        active = in.readInt();
        bigDiscLogo = in.readString();
        // The list must exist before readList, because readList appends into the list it is given.
        // A nominals list written as null is restored as this empty list rather than null.
        nominals = new ArrayList();
        // Elements come back according to the type tag writeList stored with each value. The
        // Integer class loader is only used for elements whose type needs a loader to be rebuilt.
        in.readList(this.nominals, Integer.class.getClassLoader());
        currencyName = in.readString();
        phoneRegex = in.readString();
        countryCode = in.readString();
        fName = in.readString();
        sName = in.readString();
        tName = in.readString();
        amounts = in.readString();
    }

    /**
     * The flags argument is not used, so every field is written the same way whatever the caller
     * passes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(partnerId);
        dest.writeString(partnerName);
        dest.writeString(logo);
        dest.writeString(bigLogo);
        dest.writeString(logoColor);
        dest.writeInt(mobileOperator);
        // Writes each Barcode through its own writeToParcel, in list order, after a length marker
        // that createTypedArrayList reads back.
        dest.writeTypedList(barcodes);
        dest.writeString(balance);
        dest.writeString(discLogo);
        dest.writeString(discColor);
        dest.writeString(exchangeRate);
        dest.writeString(mapLogo);
        dest.writeString(discrete);
        dest.writeInt(active);
        dest.writeString(bigDiscLogo);
        dest.writeList(nominals);
        dest.writeString(currencyName);
        dest.writeString(phoneRegex);
        dest.writeString(countryCode);
        dest.writeString(fName);
        dest.writeString(sName);
        dest.writeString(tName);
        dest.writeString(amounts);
    }

    /**
     * Android finds this public static field by reflection when unparcelling, which is why it is
     * marked unused. newArray lets Parcel build correctly typed arrays of this class.
     */
    @SuppressWarnings("unused")
    public static final Creator<ResponsePartnerPojo> CREATOR = new Creator<ResponsePartnerPojo>() {
        @Override
        public ResponsePartnerPojo createFromParcel(Parcel in) {
            return new ResponsePartnerPojo(in);
        }

        @Override
        public ResponsePartnerPojo[] newArray(int size) {
            return new ResponsePartnerPojo[size];
        }
    };

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String gettName() {
        return tName;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAmounts() {
        return amounts;
    }

    public void setAmounts(String amounts) {
        this.amounts = amounts;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this object and in
     * later parcel writes.
     */
    public ArrayList getNominals() {
        return nominals;
    }

    public void setNominals(ArrayList nominals) {
        this.nominals = nominals;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBigLogo() {
        return bigLogo;
    }

    public void setBigLogo(String bigLogo) {
        this.bigLogo = bigLogo;
    }

    public String getLogoColor() {
        return logoColor;
    }

    public void setLogoColor(String logoColor) {
        this.logoColor = logoColor;
    }

    public int getMobileOperator() {
        return mobileOperator;
    }

    public void setMobileOperator(int mobileOperator) {
        this.mobileOperator = mobileOperator;
    }

    public List<Barcode> getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(List<Barcode> barcodes) {
        this.barcodes = barcodes;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDiscLogo() {
        return discLogo;
    }

    public void setDiscLogo(String discLogo) {
        this.discLogo = discLogo;
    }

    public String getDiscColor() {
        return discColor;
    }

    public void setDiscColor(String discColor) {
        this.discColor = discColor;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getMapLogo() {
        return mapLogo;
    }

    public void setMapLogo(String mapLogo) {
        this.mapLogo = mapLogo;
    }

    public String getDiscrete() {
        return discrete;
    }

    public void setDiscrete(String discrete) {
        this.discrete = discrete;
    }

    public String getBigDiscLogo() {
        return bigDiscLogo;
    }

    public void setBigDiscLogo(String bigDiscLogo) {
        this.bigDiscLogo = bigDiscLogo;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    /**
     * Appends every barcode body with no separator, in list order. An empty list gives an empty
     * string, and a null list throws NullPointerException when the for-each starts.
     */
    private String getBarcodesBody() {
        StringBuilder barcodesBody = new StringBuilder();
        for (Barcode item : barcodes) {
            barcodesBody.append(item.getBody());
        }
        return barcodesBody.toString();
    }

    /**
     * Joins the fields with no separators in this fixed order; reordering them changes the result.
     * Null strings are appended as the text null and mobileOperator as its decimal digits. For
     * example, partnerId "7" and partnerName "A", with no barcodes, mobileOperator 2 and every
     * other string here null, gives "7A" followed by "null" eight times and then "2". Balance,
     * discrete, active, nominals, currencyName, phoneRegex, countryCode, the three name fields and
     * amounts are left out.
     */
    public String getBody() {
        return partnerId + partnerName + logo + bigLogo + logoColor +
                getBarcodesBody() + discLogo + discColor + exchangeRate +
                mapLogo + bigDiscLogo + mobileOperator;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getPhoneRegex() {
        return phoneRegex;
    }

    public void setPhoneRegex(String phoneRegex) {
        this.phoneRegex = phoneRegex;
    }

    @Override
    public String toString() {
        return "ResponsePartnerPojo{" +
                "partnerId='" + partnerId + '\'' +
                ", partnerName='" + partnerName + '\'' +
                ", logo='" + logo + '\'' +
                ", bigLogo='" + bigLogo + '\'' +
                ", logoColor='" + logoColor + '\'' +
                ", mobileOperator=" + mobileOperator +
                ", barcodes=" + barcodes +
                ", balance='" + balance + '\'' +
                ", discLogo='" + discLogo + '\'' +
                ", discColor='" + discColor + '\'' +
                ", exchangeRate='" + exchangeRate + '\'' +
                ", mapLogo='" + mapLogo + '\'' +
                ", discrete='" + discrete + '\'' +
                ", active=" + active +
                ", bigDiscLogo='" + bigDiscLogo + '\'' +
                ", nominals=" + nominals +
                ", currencyName='" + currencyName + '\'' +
                ", phoneRegex='" + phoneRegex + '\'' +
                ", countryCode='" + countryCode + '\'' +
                '}';
    }

    /**
     * Returns 0 because writeToParcel writes no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
