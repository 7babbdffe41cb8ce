/*
 * Describes one document that belongs to a category: Gson reads it from JSON, Room stores it as a
 * row, it sorts by its ordering index, and it maps to a file in app-private storage.
 */
package com.mirenix.ezguard.data.entities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.File;

@Entity(
        tableName = "app_config_attached_documents",
        foreignKeys = {
                @ForeignKey(
                        entity = AppConfigAttachedDocumentCategory.class,
                        parentColumns = "id",
                        childColumns = "categoryId",
                        onDelete = ForeignKey.CASCADE //if category is deleted then delete all documents for it
                )
        },
        indices = { @Index("categoryId") } //needed for foreign key
)
public class AppConfigAttachedDocument implements Comparable<AppConfigAttachedDocument> {
    // Sync states kept in syncStatus. Every new instance starts at NOT_YET_SYNCED (1) until code
    // elsewhere assigns 2 or 3.
    private static final int NOT_YET_SYNCED = 1;
    public static final int SYNCED_SUCCESSFULLY = 2;
    public static final int SYNC_FAILED = 3;

    @PrimaryKey
    public long id;

    public String name;

    @SerializedName("filename")
    public String fileName;

    // Read from the JSON key category; it refers to AppConfigAttachedDocumentCategory.id.
    @SerializedName("category")
    public long categoryId;

    // Null when the JSON order key is absent; compareTo treats that case specially.
    @SerializedName("order")
    @Nullable
    public Integer orderingIndex;

    public int syncStatus = NOT_YET_SYNCED;

    public AppConfigAttachedDocument(long id, String name, String fileName, long categoryId) {
        this.id = id;
        this.name = name;
        this.fileName = fileName;
        this.categoryId = categoryId;
    }

    // Sorts ascending by orderingIndex: indexes 2 and 5 give 2 - 5 = -3, so 2 comes first. If
    // either index is null, the two documents compare as equal.
    @Override
    public int compareTo(@NonNull AppConfigAttachedDocument other) {
        Integer thisOrder = this.orderingIndex;
        Integer otherOrder = other.orderingIndex;
        if (thisOrder != null && otherOrder != null) {
            return thisOrder - otherOrder;
        } else {
            return 0;
        }
    }

    // Resolves to <filesDir>/attached_documents/<fileName>; for example, a.pdf gives
    // <filesDir>/attached_documents/a.pdf. It neither creates the directory nor checks that the
    // file exists.
    public File getDocumentFile(Context context) {
        File attachedDocumentsDir = new File(context.getFilesDir(), "attached_documents");
        return new File(attachedDocumentsDir, this.fileName);
    }
}
