package com.galrotix.epicentrk.converter;

import androidx.room.TypeConverter;

import java.util.ArrayList;
import java.util.List;

public class ListIntConverter {

    @TypeConverter
    public String fromIdList(List<Integer> ids) {
        StringBuilder allIds = new StringBuilder();

        // A null or empty list gives an empty string. Ids are joined by semicolons, so [3, 7] becomes
        // "3;7".
        if (ids != null && ids.size() > 0) {
            for(Integer id : ids){
                if (allIds.length() > 0) {
                    allIds.append(";");
                }
                allIds.append(id.intValue());
            }
        }

        return allIds.toString();
    }

    @TypeConverter
    public List<Integer> toIdList(String data) {

        List<Integer> ids = new ArrayList<>();
        if (data == null || data.isEmpty()) return ids;

        // Splits on ";" and keeps only the integer part of each piece, so "12.5;7" becomes [12,
        // 7].
        for (String id : data.split(";")) {
            // keeps only the integer part before a "," or "."
            ids.add(Integer.valueOf(id.contains(",") ? Integer.parseInt(id.substring(0, id.indexOf(","))) :
                    id.contains(".") ? Integer.parseInt(id.substring(0, id.indexOf("."))) : Integer.parseInt(id)));
        }

        return ids;
    }
}
