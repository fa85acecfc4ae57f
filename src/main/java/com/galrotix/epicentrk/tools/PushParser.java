/*
 * Turns the string map of a push message into a ChatEntry flagged as coming from a push. Fixed
 * keys are copied straight across, and the JSON in the TASK key is unpacked into the task fields.
 */
package com.galrotix.epicentrk.tools;

import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.model.MessageFromApi;
import com.galrotix.epicentrk.repository.data.Question;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class PushParser {

    /**
     * Keys absent from the map leave the matching entry field null.
     */
    public static ChatEntry getPushEntry(Map<String, String> pushData) {
        ChatEntry entry = new ChatEntry();
        entry.setToUserId(pushData.get("TO_USER_ID"));
        entry.setFromUserId(pushData.get("FROM_USER_ID"));
        entry.setDate(pushData.get("DATE_TIME"));
        entry.setEntryId(pushData.get("ID"));
        entry.setText(pushData.get("TEXT"));
        entry.setCaption(pushData.get("BUTTON_CAPTION"));
        entry.setImageUrl(pushData.get("IMAGE"));
        entry.setLink(pushData.get("BUTTON_URL"));
        entry.setFromPush(true);
        entry.setYoutubeID(pushData.get("YOUTUBE_ID"));

        String taskJson = pushData.get("TASK");
        Gson gson = new Gson();
        // Gson returns null for a null string, so a push without TASK skips the whole task block.
        // Malformed JSON throws JsonSyntaxException.
        MessageFromApi.Task task = gson.fromJson(taskJson, MessageFromApi.Task.class);
        if (task != null) {
            entry.setTaskId(task.getTaskId());
            entry.setType(task.getType());
            entry.setTaskCostType(task.getTaskCostType());
            entry.setCoast(task.getCoast());
            entry.setIsDone(task.getIsDone());
            entry.setShedule(task.getShedule());
            List<Question> questions = task.getQuestions();
            if (questions != null) {
                // Each question's text is followed by ###, e.g. questions A and B give A###B###.
                // An empty list gives an empty string, while a null list leaves questions unset.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < questions.size(); i++) {
                    sb.append(questions.get(i).getText()).append("###");
                }
                entry.setQuestions(sb.toString());
            }
            entry.setTp(task.getTp());
            entry.setRequiredCodes(task.getRequiredCodes());
            entry.setInputPlaceholder(task.getInputPlaceholder());
            entry.setDefaultValue(task.getDefaultValue());
            entry.setInputPlaceholder2(task.getInputPlaceholder2());
            entry.setDefaultValue2(task.getDefaultValue2());
        }
        return entry;
    }
}
