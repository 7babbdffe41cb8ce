/*
 * Room DAO over the attached-document tables: getDocuments returns the categories with their
 * documents, getDocumentsOnly the flat list, and updateSyncStatus changes one row's syncStatus.
 * The _Impl class supplies the code.
 */
package com.mirenix.ezguard.data.daos;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.mirenix.ezguard.data.entities.AppConfigAttachedDocument;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocumentsAndCategories;

import java.util.List;

/**
 * Reads the attached documents that AppConfigDao stores, and records their download state.
 */
@Dao
public abstract class AppConfigAttachedDocumentDao {

    @Transaction
    @Query("SELECT * FROM app_config_attached_document_categories ORDER BY orderingIndex ASC")
    public abstract List<AppConfigAttachedDocumentsAndCategories> getDocuments();

    @Query("SELECT * FROM app_config_attached_documents")
    public abstract List<AppConfigAttachedDocument> getDocumentsOnly();

    /**
     * An id that matches no row changes nothing and raises no error.
     */
    @Query("UPDATE app_config_attached_documents SET syncStatus=:syncStatus WHERE id=:id")
    public abstract void updateSyncStatus(long id, int syncStatus);
}
