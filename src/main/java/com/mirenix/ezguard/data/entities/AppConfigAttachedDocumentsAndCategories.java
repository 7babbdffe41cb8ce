/*
 * A Room query result that pairs one category with its documents, matching each document's
 * categoryId to the category's id.
 */
package com.mirenix.ezguard.data.entities;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.Collections;
import java.util.List;

public class AppConfigAttachedDocumentsAndCategories {
    @Embedded
    public AppConfigAttachedDocumentCategory category;
    @Relation(
            entity = AppConfigAttachedDocument.class,
            parentColumn = "id",
            entityColumn = "categoryId"
    )
    public List<AppConfigAttachedDocument> documents;

    /**
     * Sorts the loaded list in place by orderingIndex and returns that same list object, so later
     * readers of documents also see it sorted.
     */
    public List<AppConfigAttachedDocument> getSortedDocuments() {
        Collections.sort(this.documents);
        return this.documents;
    }
}
