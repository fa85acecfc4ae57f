/*
 * Turns JSON text into plain lines for display. isJson checks with org.json, while
 * jsonToPrintedString parses with Gson: an object's scalar values print one per line, then each
 * array it holds prints one element per line with scalar fields joined by semicolons. Input that
 * is neither object nor array comes back unchanged.
 */
package com.galrotix.epicentrk.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONToStringPrinter {

    /**
     * True when the text parses as an object or, failing that, as an array; any other input,
     * including a bare number, gives false.
     */
    public static boolean isJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException ex) {
            try {
                new JSONArray(json);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


    public static String jsonToPrintedString(String json) {

        StringBuilder sb = new StringBuilder();
        List<JsonArray> jsonArrays = new ArrayList<>();

        try {
            JsonElement jsonElement = JsonParser.parseString(json);
            if (jsonElement.isJsonArray()) {
                jsonArrays.add(jsonElement.getAsJsonArray());
            } else {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    JsonElement value = entry.getValue();
                    // Booleans, JSON nulls and nested objects are skipped here; numbers and
                    // strings print through getAsString.
                    if (value.isJsonPrimitive() && !value.getAsJsonPrimitive().isBoolean()) {
                        sb.append(value.getAsString()).append("\n");
                    } else if (value.isJsonArray()) {
                        // Arrays are only collected, so their rows always come after every scalar
                        // line: {"a":"x","b":[{"n":1,"m":"y"}]} gives "x\n1;y\n".
                        jsonArrays.add(value.getAsJsonArray());
                    }
                }
            }

            for (JsonArray jsonArray : jsonArrays) {
                for (JsonElement element : jsonArray) {
                    if (element.isJsonObject()) {
                        Set<Map.Entry<String, JsonElement>> rowEntries = element.getAsJsonObject().entrySet();
                        boolean firstColumn = true;
                        for (Map.Entry<String, JsonElement> entry : rowEntries) {
                            JsonElement innerElement = entry.getValue();
                            if (innerElement.isJsonPrimitive()) {
                                // Unlike the top level, booleans print here; nested values and
                                // JSON null are left out, and only later values get a leading ";".
                                if (firstColumn) {
                                    sb.append(innerElement.getAsString());
                                    firstColumn = false;
                                } else {
                                    sb.append(";").append(innerElement.getAsString());
                                }
                            }
                        }
                    }
                    // A newline follows every element, so a non-object element, as in [1], yields
                    // an empty line.
                    sb.append("\n");
                }
            }

        } catch (JsonParseException | IllegalStateException e) {
            // Not JSON, or a bare number, word or null that is neither object nor array.
            return json;
        }

        return sb.toString();
    }
}
