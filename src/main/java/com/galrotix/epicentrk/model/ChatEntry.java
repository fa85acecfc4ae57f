/*
 * Serves as the one model of a chat message or task across three paths: Room persists the
 * non-@Ignore fields, writeToParcel and the Parcel constructor pass it between components, and the
 * copy constructor duplicates it. The Parcel path carries every stored column plus status, ONE and
 * fromPush, but not the attachment and local files, the nested lists or the push error, so those
 * are null after unparcelling. Identity everywhere is the entryId primary key.
 */
package com.galrotix.epicentrk.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.galrotix.epicentrk.converter.ListIntConverter;
import com.galrotix.epicentrk.data.SentAnswer;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One chat message or task, as the server, a push or the user makes it. Stored by Room in table
 * ChatEntry (columns in the field order below, read and written by ChatEntryDao_Impl); the fields
 * marked @Ignore live only in memory.
 */
@Entity(tableName = "ChatEntry")
public class ChatEntry implements Parcelable {

    /**
     * Date and time format of the entries and of the history request window.
     */
    public static DateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * State of a task answer or of a sent message.
     */
    public enum Status {SUBMITTED, PAID, FRAUD, EXPIRED, REJECTED, BYOTHERS, ASSIGN}

    private boolean visibility;
    @PrimaryKey
    @NonNull
    private String entryId;
    private String text;
    private String date;
    private String toUserId;
    private String fromUserId;
    private String link;
    private String caption;
    private String tp;
    private String imageUrl;
    private String type;
    private int taskCostType;
    private String coast;
    private boolean taskAutoCost;
    private String questions;
    private String taskId;
    private int isDone;
    private String answer;
    private String answer2;
    private String avatar;
    /**
     * Room cannot store a list directly, so ListIntConverter turns it into a column value and
     * back; the copy and Parcel paths carry the list itself.
     */
    @TypeConverters(ListIntConverter.class)
    private List<Integer> shedule;
    private String comment;
    private boolean requireLocation;
    private int expectedLength;
    private String requiredCodes;
    private String youtubeID;
    private String inputPlaceholder;
    private String inputPlaceholder2;
    private String defaultValue2;
    private String defaultValue;
    private int paid;

    /**
     * status exists only in memory, yet it is parcelled by constant name, so it survives a Parcel
     * but not a database round trip.
     */
    @Ignore
    private Status status;
    /**
     * attachmentFile, chatEntries, sentAnswers, localImage and pushMessageError are neither stored
     * nor parcelled; only the copy constructor carries them over.
     */
    @Ignore
    private File attachmentFile;
    @Ignore
    private List<ChatEntry> chatEntries;
    @Ignore
    private List<SentAnswer> sentAnswers;
    @Ignore
    private boolean ONE;
    @Ignore
    private boolean fromPush;
    @Ignore
    private File localImage;
    @Ignore
    private String pushMessageError;

    public ChatEntry() {
    }

    /**
     * Copies every field, the in-memory ones included (lists are copied, not shared).
     */
    @Ignore
    public ChatEntry(ChatEntry other) {
        // Assigns every field in declaration order, so a new field needs a line here as well as in
        // both Parcel methods to keep copies complete.
        visibility = other.visibility;
        entryId = other.entryId;
        text = other.text;
        date = other.date;
        toUserId = other.toUserId;
        fromUserId = other.fromUserId;
        link = other.link;
        caption = other.caption;
        tp = other.tp;
        imageUrl = other.imageUrl;
        type = other.type;
        taskCostType = other.taskCostType;
        coast = other.coast;
        taskAutoCost = other.taskAutoCost;
        questions = other.questions;
        taskId = other.taskId;
        isDone = other.isDone;
        answer = other.answer;
        answer2 = other.answer2;
        avatar = other.avatar;
        // A fresh list keeps later edits of one schedule from showing in the other; a null
        // schedule stays null.
        shedule = other.shedule == null ? null : new ArrayList<>(other.shedule);
        comment = other.comment;
        requireLocation = other.requireLocation;
        expectedLength = other.expectedLength;
        requiredCodes = other.requiredCodes;
        youtubeID = other.youtubeID;
        inputPlaceholder = other.inputPlaceholder;
        inputPlaceholder2 = other.inputPlaceholder2;
        defaultValue2 = other.defaultValue2;
        defaultValue = other.defaultValue;
        paid = other.paid;
        status = other.status;
        attachmentFile = other.attachmentFile;
        // Only the lists are new: the ChatEntry and SentAnswer objects inside them, and the two
        // File references, are shared with the source.
        chatEntries = other.chatEntries == null ? null : new ArrayList<>(other.chatEntries);
        sentAnswers = other.sentAnswers == null ? null : new ArrayList<>(other.sentAnswers);
        ONE = other.ONE;
        fromPush = other.fromPush;
        localImage = other.localImage;
        pushMessageError = other.pushMessageError;
    }

    /**
     * Formats epoch milliseconds with SDF, giving the pattern yyyy-MM-dd HH:mm:ss with a 24-hour
     * clock in the time zone SDF holds, which is the default one it was created with.
     */
    public static String getDateString(long millis) {
        return SDF.format(new Date(millis));
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a field added to or moved in
     * one method must change in the other at the same spot, or every later value is read as the
     * wrong field.
     */
    protected ChatEntry(Parcel in) {
        visibility = in.readByte() != 0;
        entryId = in.readString();
        text = in.readString();
        date = in.readString();
        toUserId = in.readString();
        fromUserId = in.readString();
        link = in.readString();
        caption = in.readString();
        tp = in.readString();
        imageUrl = in.readString();
        type = in.readString();
        taskCostType = in.readInt();
        coast = in.readString();
        taskAutoCost = in.readByte() != 0;
        questions = in.readString();
        taskId = in.readString();
        isDone = in.readInt();
        answer = in.readString();
        answer2 = in.readString();
        avatar = in.readString();
        // A leading byte tells a null schedule from an empty one: 0 leaves shedule null, 1 means a
        // list follows, even one with no elements.
        if (in.readByte() != 0) {
            shedule = new ArrayList<>();
            in.readList(shedule, Integer.class.getClassLoader());
        }
        comment = in.readString();
        requireLocation = in.readByte() != 0;
        expectedLength = in.readInt();
        requiredCodes = in.readString();
        youtubeID = in.readString();
        inputPlaceholder = in.readString();
        inputPlaceholder2 = in.readString();
        defaultValue2 = in.readString();
        defaultValue = in.readString();
        paid = in.readInt();
        // A null name gives a null status; a name is turned back with valueOf, so it must match a
        // constant of this enum exactly.
        String statusName = in.readString();
        status = statusName == null ? null : Status.valueOf(statusName);
        // These two bytes end the record; fields not read here keep their Java defaults.
        ONE = in.readByte() != 0;
        fromPush = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as one byte, 1 or 0, matching the readByte() != 0 checks on the reading
        // side.
        dest.writeByte((byte) (visibility ? 1 : 0));
        dest.writeString(entryId);
        dest.writeString(text);
        dest.writeString(date);
        dest.writeString(toUserId);
        dest.writeString(fromUserId);
        dest.writeString(link);
        dest.writeString(caption);
        dest.writeString(tp);
        dest.writeString(imageUrl);
        dest.writeString(type);
        dest.writeInt(taskCostType);
        dest.writeString(coast);
        dest.writeByte((byte) (taskAutoCost ? 1 : 0));
        dest.writeString(questions);
        dest.writeString(taskId);
        dest.writeInt(isDone);
        dest.writeString(answer);
        dest.writeString(answer2);
        dest.writeString(avatar);
        // The presence byte goes first so the reader knows whether to call readList.
        dest.writeByte((byte) (shedule == null ? 0 : 1));
        if (shedule != null) {
            dest.writeList(shedule);
        }
        dest.writeString(comment);
        dest.writeByte((byte) (requireLocation ? 1 : 0));
        dest.writeInt(expectedLength);
        dest.writeString(requiredCodes);
        dest.writeString(youtubeID);
        dest.writeString(inputPlaceholder);
        dest.writeString(inputPlaceholder2);
        dest.writeString(defaultValue2);
        dest.writeString(defaultValue);
        dest.writeInt(paid);
        // Writing the constant's name rather than its ordinal means reordering Status leaves
        // parcels readable, while renaming a constant does not.
        dest.writeString(status == null ? null : status.name());
        dest.writeByte((byte) (ONE ? 1 : 0));
        dest.writeByte((byte) (fromPush ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild entries and arrays of them from a Parcel.
     */
    public static final Creator<ChatEntry> CREATOR = new Creator<ChatEntry>() {
        @Override
        public ChatEntry createFromParcel(Parcel in) {
            return new ChatEntry(in);
        }

        @Override
        public ChatEntry[] newArray(int size) {
            return new ChatEntry[size];
        }
    };

    public boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @NonNull
    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(@NonNull String entryId) {
        this.entryId = entryId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTaskCostType() {
        return taskCostType;
    }

    public void setTaskCostType(int taskCostType) {
        this.taskCostType = taskCostType;
    }

    public String getCoast() {
        return coast;
    }

    public void setCoast(String coast) {
        this.coast = coast;
    }

    public boolean isTaskAutoCost() {
        return taskAutoCost;
    }

    public void setTaskAutoCost(boolean taskAutoCost) {
        this.taskAutoCost = taskAutoCost;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getIsDone() {
        return isDone;
    }

    public void setIsDone(int isDone) {
        this.isDone = isDone;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer2() {
        return answer2;
    }

    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<Integer> getShedule() {
        return shedule;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here; only the copy
     * constructor makes a copy.
     */
    public void setShedule(List<Integer> shedule) {
        this.shedule = shedule;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isRequireLocation() {
        return requireLocation;
    }

    public void setRequireLocation(boolean requireLocation) {
        this.requireLocation = requireLocation;
    }

    public int getExpectedLength() {
        return expectedLength;
    }

    public void setExpectedLength(int expectedLength) {
        this.expectedLength = expectedLength;
    }

    public String getRequiredCodes() {
        return requiredCodes;
    }

    public void setRequiredCodes(String requiredCodes) {
        this.requiredCodes = requiredCodes;
    }

    public String getYoutubeID() {
        return youtubeID;
    }

    public void setYoutubeID(String youtubeID) {
        this.youtubeID = youtubeID;
    }

    public String getInputPlaceholder() {
        return inputPlaceholder;
    }

    public void setInputPlaceholder(String inputPlaceholder) {
        this.inputPlaceholder = inputPlaceholder;
    }

    public String getInputPlaceholder2() {
        return inputPlaceholder2;
    }

    public void setInputPlaceholder2(String inputPlaceholder2) {
        this.inputPlaceholder2 = inputPlaceholder2;
    }

    public String getDefaultValue2() {
        return defaultValue2;
    }

    public void setDefaultValue2(String defaultValue2) {
        this.defaultValue2 = defaultValue2;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        // Sets the in-memory status only; it is not written to the table, so an entry reloaded
        // from Room has a null status.
        this.status = status;
    }

    public File getAttachmentFile() {
        return attachmentFile;
    }

    public void setAttachmentFile(File attachmentFile) {
        this.attachmentFile = attachmentFile;
    }

    public List<ChatEntry> getChatEntries() {
        return chatEntries;
    }

    /**
     * Like setShedule, stores the given list as is, without copying.
     */
    public void setChatEntries(List<ChatEntry> chatEntries) {
        this.chatEntries = chatEntries;
    }

    public List<SentAnswer> getSentAnswers() {
        return sentAnswers;
    }

    public void setSentAnswers(List<SentAnswer> sentAnswers) {
        this.sentAnswers = sentAnswers;
    }

    public boolean isONE() {
        return ONE;
    }

    public void setONE(boolean ONE) {
        this.ONE = ONE;
    }

    public void setFromPush(boolean fromPush) {
        this.fromPush = fromPush;
    }

    public void setLocalImage(File localImage) {
        this.localImage = localImage;
    }

    public String getPushMessageError() {
        return pushMessageError;
    }

    /**
     * Entries are the same message when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatEntry)) return false;
        ChatEntry other = (ChatEntry) o;
        // Matching ids make two entries equal whatever else differs, e.g. an entry and a later
        // copy with a new status; two entries with null ids are equal too.
        return entryId == null ? other.entryId == null : entryId.equals(other.entryId);
    }

    @Override
    public int hashCode() {
        // Hashes only entryId to agree with equals, so an entry can still be found in a set or map
        // after its other fields change.
        return entryId == null ? 0 : entryId.hashCode();
    }

    @Override
    public String toString() {
        // Prints the identifying and state fields only; columns such as link, answer and the input
        // placeholders are left out.
        return "ChatEntry{" +
                "entryId='" + entryId + '\'' +
                ", text='" + text + '\'' +
                ", date='" + date + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", toUserId='" + toUserId + '\'' +
                ", type='" + type + '\'' +
                ", taskId='" + taskId + '\'' +
                ", tp='" + tp + '\'' +
                ", isDone=" + isDone +
                ", status=" + status +
                ", shedule=" + shedule +
                '}';
    }
}
