/*
 * Shows the task request layout, with all other behavior inherited from CommonReportsActivity.
 */
package com.mirenix.ezguard.activities;

import android.os.Bundle;

import com.mirenix.ezguard.R;

public class TaskRequestActivity extends CommonReportsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_request);
    }
}
