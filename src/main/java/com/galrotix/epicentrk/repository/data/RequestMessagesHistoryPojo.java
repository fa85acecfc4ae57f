/*
 * Builds a message_history request for messages between a start and a finish date, capped by a
 * limit. The constructor stores the START and FINISH strings that Gson serializes and also parses
 * them into dates held in transient fields. Those parsed dates, not the strings, feed getBody and
 * the equals and hashCode pair. getBody appends the dates, reformatted as dd/MM/yyyy, and the
 * limit to the inherited body.
 */
package com.galrotix.epicentrk.repository.data;

import com.galrotix.epicentrk.model.ChatEntry;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestMessagesHistoryPojo extends AbstractDataPacket {
    @Expose
    @SerializedName("START")
    private String start;
    @Expose
    @SerializedName("FINISH")
    private String finish;
    /**
     * The four-argument constructor passes this default of 1000 on. The five-argument one takes
     * the caller's.
     */
    @Expose
    @SerializedName("LIMIT")
    private int limit = 1000;
    /**
     * Transient, so Gson leaves it out of the JSON; only getBody uses it, to render the parsed
     * dates.
     */
    private transient SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Only the constructor sets this and finishDate; neither is serialized.
     */
    private transient Date startDate;
    private transient Date finishDate;

    public RequestMessagesHistoryPojo(String userId,String start, String finish,int limit,String signature) {
        this.userId=userId;
        this.signature=signature;
        this.start=start;
        this.finish=finish;
        this.limit=limit;
        // Parsing uses ChatEntry.SDF, while getBody formats with dateFormat. A ParseException is
        // only printed: the constructor still completes, and any date not yet parsed stays null.
        try {
            this.startDate=ChatEntry.SDF.parse(start);
            this.finishDate=ChatEntry.SDF.parse(finish);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The type is fixed here rather than taken from the caller.
        this.type ="message_history";
    }

    public RequestMessagesHistoryPojo(String userId,String start, String finish, String signature) {
        this(userId, start, finish, 1000, signature);
    }

    public String getStart() {
        return start;
    }

    /**
     * Replaces only the serialized START string; startDate is not reparsed, so getBody, equals and
     * hashCode keep the constructor's date.
     */
    public void setStart(String start) {
        this.start = start;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public int hashCode() {
        // Hashes the same six values that equals compares, so equal packets get equal hashes; the
        // raw start and finish strings take no part.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((signature == null) ? 0 : signature.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        result = prime * result + ((finishDate == null) ? 0 : finishDate.hashCode());
        result=prime*result+limit;
        result=prime*result+((startDate == null) ? 0 : startDate.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RequestMessagesHistoryPojo other = (RequestMessagesHistoryPojo) obj;
        if (signature == null) {
            if (other.signature != null)
                return false;
        } else if (!signature.equals(other.signature))
            return false;
        if (type == null) {
            if (other.type != null)
                return false;
        } else if (!type.equals(other.type))
            return false;
        if (userId == null) {
            if (other.userId != null)
                return false;
        } else if (!userId.equals(other.userId))
            return false;
        if (finishDate == null) {
            if (other.finishDate != null)
                return false;
        } else if (!finishDate.equals(other.finishDate))
            return false;
        if(limit!=other.limit)
            return false;
        if(startDate==null) {
            if(other.startDate!=null)
                return false;
        } else if(!startDate.equals(other.startDate))
            return false;
        return true;
    }

    @Override
    public String getBody() {
        // No separators: a start of 5 March 2021, a finish of 12 March 2021 and a limit of 1000
        // append 05/03/202112/03/20211000.
        return super.getBody() + dateFormat.format(startDate)+dateFormat.format(finishDate)+limit;
    }
}
