/*
 * Reads one stored form by id, either as AppConfigForm or as AppConfigFormWithQuestions, each
 * query running inside a Room transaction; an unknown id yields null.
 */
package com.mirenix.ezguard.data.daos;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.mirenix.ezguard.data.entities.AppConfigForm;
import com.mirenix.ezguard.data.entities.AppConfigFormWithQuestions;

@Dao
public abstract class AppConfigFormDao {

    @Transaction
    @Query("SELECT * FROM app_config_forms WHERE id=:formId")
    public abstract AppConfigForm getFormBasicData(int formId);

    @Transaction
    @Query("SELECT * FROM app_config_forms WHERE id=:formId")
    public abstract AppConfigFormWithQuestions getFormData(int formId);
}
