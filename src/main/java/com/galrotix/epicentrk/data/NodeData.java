/*
 * Parcelable pairing of a number string with a list of NoteInputItem entries, so the pair can
 * travel through a Parcel. writeToParcel writes the number and then the typed list, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.galrotix.epicentrk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NodeData implements Parcelable {

    private String number;
    private ArrayList<NoteInputItem> noteItems = new ArrayList<>();

    /**
     * Reads must keep the order that writeToParcel uses; swapping the two would misread the parcel
     * data.
     */
    protected NodeData(Parcel in) {
        number = in.readString();
        noteItems = in.createTypedArrayList(NoteInputItem.CREATOR);
    }

    public NodeData(String number, ArrayList<NoteInputItem> noteItems) {
        this.number = number;
        this.noteItems = noteItems;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public ArrayList<NoteInputItem> getNoteItems() {
        return noteItems;
    }

    public void setNoteItems(ArrayList<NoteInputItem> noteItems) {
        this.noteItems = noteItems;
    }

    public static final Creator<NodeData> CREATOR = new Creator<NodeData>() {
        @Override
        public NodeData createFromParcel(Parcel in) {
            return new NodeData(in);
        }

        @Override
        public NodeData[] newArray(int size) {
            return new NodeData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(number);
        parcel.writeTypedList(noteItems);
    }
}
