/*
 * A document category row keyed by id. The constructor does not set orderingIndex, so it stays 0
 * until assigned.
 */
package com.mirenix.ezguard.data.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "app_config_attached_document_categories")
public class AppConfigAttachedDocumentCategory {
    @PrimaryKey
    public long id;

    public String name;
    public int orderingIndex;

    public AppConfigAttachedDocumentCategory(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
