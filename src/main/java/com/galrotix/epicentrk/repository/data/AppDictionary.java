/*
 * Holds one key/value pair of UI text, which AppDictionaryDao persists.
 */
package com.galrotix.epicentrk.repository.data;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One UI text of the language dictionary (greenDAO entity, table APP_DICTIONARY).
 */
@Entity
public class AppDictionary {
    /**
     * Null until the entity is inserted; the DAO then writes the new row id back.
     */
    @Id(autoincrement = true)
    Long id;
    /**
     * The fields are package-private with no setters, so the DAO in this package fills them
     * directly when reading rows.
     */
    String key;
    String value;

    public AppDictionary(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
