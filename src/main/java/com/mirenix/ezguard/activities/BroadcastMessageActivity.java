/*
 * Shows one broadcast message loaded from the local database by the "id" extra, and lets the user
 * toggle its read state or delete it. All database work runs on a dedicated HandlerThread that is
 * started in onCreate and quit in onDestroy, and UI updates are posted back to the main thread.
 * Both changes send a local UNREAD_BROADCAST_MESSAGE_COUNT_CHANGED broadcast with the new unread
 * count, cancel the message's notification and then finish. Task-root status picks the mode: as
 * root the activity shows Close instead of Delete and no up arrow, and back or up start
 * LauncherActivity first.
 */
package com.mirenix.ezguard.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirenix.ezguard.App;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.entities.BroadcastMessage;
import com.mirenix.ezguard.utils.LocaleUtils;

public class BroadcastMessageActivity extends EnvValidationWrapperActivity {
    /**
     * Assigned on the worker thread, so it stays null until the load posted in onCreate has run.
     */
    BroadcastMessage broadcastMessage;

    /**
     * Database row id taken from the "id" extra; getLong returns 0 when the key is missing.
     */
    private long dbId;

    private Handler dbActionsHandler;
    private HandlerThread dbActionsHandlerThread;

    /**
     * When this activity is the task root nothing sits beneath it, so LauncherActivity is started
     * before finishing. Otherwise finishing returns to the previous screen.
     */
    private void launchIfNeededAndFinish() {
        if (isTaskRoot()) startActivity(new Intent(this, LauncherActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.onAttach(base));
    }

    public void deleteOrCloseMessage(View v) {
        // Only a non-root instance offers deletion, behind a yes/no confirmation; as root the
        // button just closes the screen.
        if (!isTaskRoot()) {
            // delete
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_baseline_delete_24)
                    .setTitle(R.string.delete_message_dialog_title)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked yes button
                            dbActionsHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // Delete message from database by id
                                    App.getDatabase(getApplicationContext()).broadcastMessageDao()
                                            .deleteMessage(dbId);

                                    // Update unread count
                                    Intent intent = new Intent();
                                    intent.setAction("UNREAD_BROADCAST_MESSAGE_COUNT_CHANGED");
                                    intent.putExtra("unreadCount", App.getDatabase(getApplicationContext())
                                            .broadcastMessageDao().getUnreadMessagesCount());
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                    // Cancel notification
                                    NotificationManager notificationManager = (NotificationManager)
                                            getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                                    // Uses the notification id from the loaded message, so
                                    // broadcastMessage must already be set.
                                    notificationManager.cancel(broadcastMessage.notificationId);

                                    Helpers.EZLog.log(getLocalClassName(), "psh.msg.delMsg",
                                            String.format("'id': %s, 'ntfId': %s", dbId, broadcastMessage.notificationId));

                                    finish();
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            dialog.cancel();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // close
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        launchIfNeededAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_message);
        getSupportActionBar().setDisplayHomeAsUpEnabled(!isTaskRoot());

        // The thread must be started before getLooper, which returns null for a thread that is not
        // running.
        dbActionsHandlerThread = new HandlerThread("dbActionsHandlerThread");
        dbActionsHandlerThread.start();
        dbActionsHandler = new Handler(dbActionsHandlerThread.getLooper());

        dbId = getIntent().getExtras().getLong("id");

        dbActionsHandler.post(new Runnable() {
            @Override
            public void run() {
                // The query runs on the worker thread, and only the view updates go through
                // runOnUiThread.
                broadcastMessage = App.getDatabase(getApplicationContext())
                        .broadcastMessageDao().getMessage(dbId);
                Helpers.EZLog.log(getLocalClassName(), "psh.msg.fDB", String.format("'id': %s", dbId));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView title = findViewById(R.id.messageTitle);
                        title.setText(broadcastMessage.title);
                        TextView content = findViewById(R.id.messageContent);
                        content.setText(broadcastMessage.message);

                        Button readStateBtn = findViewById(R.id.readStateBtn);
                        Button delOrCloseBtn = findViewById(R.id.delOrCloseBtn);

                        // The read button is enabled only here, after loading, and its label shows
                        // the action that reverses the current state.
                        readStateBtn.setEnabled(true);
                        readStateBtn.setText(broadcastMessage.read ? R.string.mark_as_unread : R.string.mark_as_read);
                        // Button label matches deleteOrCloseMessage, which uses the same
                        // isTaskRoot check.
                        delOrCloseBtn.setText(!isTaskRoot() ? R.string.delete_message_btn : R.string.close);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // quitSafely lets messages that are already due finish before the looper stops.
        dbActionsHandlerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        launchIfNeededAndFinish();
        return true;
    }

    public void setReadState(View view) {
        // Disabled so that a second tap cannot toggle again; the activity finishes afterwards, so
        // the button is never enabled again.
        view.setEnabled(false);
        dbActionsHandler.post(new Runnable() {
            @Override
            public void run() {
                // Set read state
                App.getDatabase(getApplicationContext()).broadcastMessageDao()
                        .setMessageRead(dbId, !broadcastMessage.read);

                // Update unread count
                Intent intent = new Intent();
                intent.setAction("UNREAD_BROADCAST_MESSAGE_COUNT_CHANGED");
                intent.putExtra("unreadCount", App.getDatabase(getApplicationContext())
                        .broadcastMessageDao().getUnreadMessagesCount());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                // Cancel notification
                NotificationManager notificationManager = (NotificationManager)
                        getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(broadcastMessage.notificationId);

                Helpers.EZLog.log(getLocalClassName(), "psh.msg.sRStt",
                        String.format("'id': %s, 'notifId': %s", dbId, broadcastMessage.notificationId));

                // Finish is called from the worker thread once the update, broadcast and
                // notification cancel are done.
                finish();
            }
        });
    }
}
