/*
 * Article and count pair, both kept as strings, that can be written to and read from a Parcel.
 * Identity rests on the article alone: equals and hashCode ignore count and the addItem flag. So
 * two items with the same article and different counts are equal, and a hash set keeps only one of
 * them.
 */
package com.galrotix.epicentrk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class NoteInputItem implements Parcelable {

    private String article;
    private String count;
    /**
     * Marked transient, so Java serialization skips it, yet writeToParcel still carries it as one
     * byte.
     */
    private transient boolean addItem;

    public NoteInputItem() {
    }

    public NoteInputItem(String article, String count) {
        this.article = article;
        this.count = count;
    }

    public NoteInputItem(String article, String count, boolean addItem) {
        this.article = article;
        this.count = count;
        this.addItem = addItem;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean isAddItem() {
        return addItem;
    }

    public void setAddItem(boolean addItem) {
        this.addItem = addItem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NoteInputItem that = (NoteInputItem) o;
        return Objects.equals(article, that.article);
    }

    @Override
    public int hashCode() {
        return Objects.hash(article);
    }

    @Override
    public String toString() {
        return "Артикул: " + article + ", кількість: " + count;
    }

    protected NoteInputItem(Parcel in) {
        article = in.readString();
        count = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true. The field order here must match writeToParcel.
        addItem = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(article);
        dest.writeString(count);
        dest.writeByte((byte) (addItem ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteInputItem> CREATOR = new Creator<NoteInputItem>() {
        @Override
        public NoteInputItem createFromParcel(Parcel in) {
            return new NoteInputItem(in);
        }

        @Override
        public NoteInputItem[] newArray(int size) {
            return new NoteInputItem[size];
        }
    };
}
