/*
 * Subclass of FileUplooaderData that adds no fields or behaviour of its own.
 */
package com.zalbenex.ezguard_android.data_structions;

public class QuestionnaireFileUplooaderData extends FileUplooaderData {

    public QuestionnaireFileUplooaderData() {
        super();
    }
}
