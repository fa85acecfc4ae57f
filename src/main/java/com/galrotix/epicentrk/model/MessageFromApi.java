/*
 * Gson builds a history message from the upper-case keys, with Java field names matching those of
 * ChatEntry, such as ID into entryId and BUTTON_URL into link. Task values sit in the nested Task,
 * read from the TASK object. Neither class has setters, so after parsing the values are only read
 * through the getters.
 */
package com.galrotix.epicentrk.model;

import com.galrotix.epicentrk.repository.data.Question;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A message of the history reply, with the same keys as a message push; TASK holds the task it
 * carries, if any.
 */
public class MessageFromApi {
    @SerializedName("ID")
    private String entryId;
    @SerializedName("TEXT")
    private String text;
    @SerializedName("DATE_TIME")
    private String date;
    @SerializedName("TO_USER_ID")
    private String toUserId;
    @SerializedName("FROM_USER_ID")
    private String fromUserId;
    @SerializedName("BUTTON_URL")
    private String link;
    @SerializedName("BUTTON_CAPTION")
    private String caption;
    @SerializedName("IMAGE")
    private String imageUrl;
    @SerializedName("AVATAR")
    private String avatar;
    @SerializedName("YOUTUBE_ID")
    private String youtubeID;
    /**
     * Null when the message has no TASK key or TASK is null; callers reading getTask() must allow
     * for that.
     */
    @SerializedName("TASK")
    private Task task;

    public String getEntryId() {
        return entryId;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getLink() {
        return link;
    }

    public String getCaption() {
        return caption;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getYoutubeID() {
        return youtubeID;
    }

    public Task getTask() {
        return task;
    }

    /**
     * The task of a message (also the TASK value of a push).
     */
    public static class Task {
        /**
         * Every Task field is optional: a missing key leaves null for objects and 0 or false for
         * primitives, e.g. no IS_DONE gives isDone 0.
         */
        @SerializedName("TASK_ID")
        private String taskId;
        @SerializedName("TYPE")
        private String type;
        @SerializedName("IS_DONE")
        private int isDone;
        @SerializedName("TASK_COST_TYPE")
        private int taskCostType;
        @SerializedName("COAST")
        private String coast;
        @SerializedName("ANSWER")
        private String answer;
        @SerializedName("ANSWER2")
        private String answer2;
        /**
         * Same List<Integer> type as ChatEntry.shedule, so the parsed list can be passed to
         * setShedule as it is.
         */
        @SerializedName("SHEDULE")
        private List<Integer> shedule;
        @SerializedName("COMMENT")
        private String comment;
        /**
         * Read as a JSON boolean into a primitive, so a missing key means false.
         */
        @SerializedName("REQUIRE_LOCATION")
        private boolean requireLocation;
        @SerializedName("EXPECTED_LENGTH")
        private int expectedLength;
        /**
         * Parsed into Question objects here, while ChatEntry keeps questions as a single String,
         * so the list must be turned into text before it can be stored there.
         */
        @SerializedName("QUESTIONS")
        private List<Question> questions;
        @SerializedName("REQUIRED_CODES")
        private String requiredCodes;
        @SerializedName("INPUT_PLACEHOLDER")
        private String inputPlaceholder;
        @SerializedName("DEFAULT_VALUE")
        private String defaultValue;
        @SerializedName("INPUT_PLACEHOLDER2")
        private String inputPlaceholder2;
        @SerializedName("DEFAULT_VALUE2")
        private String defaultValue2;
        /**
         * TP is read from inside TASK, though ChatEntry keeps tp beside its message fields.
         */
        @SerializedName("TP")
        private String tp;

        public String getTaskId() {
            return taskId;
        }

        public String getType() {
            return type;
        }

        public int getIsDone() {
            return isDone;
        }

        public int getTaskCostType() {
            return taskCostType;
        }

        public String getCoast() {
            return coast;
        }

        public String getAnswer() {
            return answer;
        }

        public String getAnswer2() {
            return answer2;
        }

        /**
         * This getter and getQuestions return the parsed lists themselves, so changes made through
         * them alter this Task.
         */
        public List<Integer> getShedule() {
            return shedule;
        }

        public String getComment() {
            return comment;
        }

        public boolean isRequireLocation() {
            return requireLocation;
        }

        public int getExpectedLength() {
            return expectedLength;
        }

        public List<Question> getQuestions() {
            return questions;
        }

        public String getRequiredCodes() {
            return requiredCodes;
        }

        public String getInputPlaceholder() {
            return inputPlaceholder;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public String getInputPlaceholder2() {
            return inputPlaceholder2;
        }

        public String getDefaultValue2() {
            return defaultValue2;
        }

        public String getTp() {
            return tp;
        }
    }
}
