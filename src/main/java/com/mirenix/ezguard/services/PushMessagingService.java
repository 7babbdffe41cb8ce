/*
 * Handles Firebase push messages and new Firebase tokens for the app. Each message's
 * "message_code" data field is parsed as an integer and dispatched by a switch. Text messages are
 * saved to the local database, announced to in-app receivers by local broadcast and shown as a
 * notification. Status updates broadcast fresh counters and post a per-item notification plus, on
 * API 24 and above, a group summary. Stop-panic messages only forward a session id by broadcast,
 * and refreshed tokens are stored in shared preferences.
 */
package com.mirenix.ezguard.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mirenix.ezguard.App;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.activities.BroadcastMessageActivity;
import com.mirenix.ezguard.activities.DataItemReviewAndReplyActivity;
import com.mirenix.ezguard.activities.DataItemsActivity;
import com.mirenix.ezguard.data.entities.BroadcastMessage;

import io.sentry.core.Sentry;

import java.util.Date;
import java.util.Random;

@SuppressWarnings("rawtypes")
public class PushMessagingService extends FirebaseMessagingService {

    /**
     * Codes matched against the parsed "message_code"; any other number matches no case and the
     * message is only logged.
     */
    private static final int MESSAGE_TYPE_STOP_PANIC = 1;
    private static final int MESSAGE_TYPE_TEXT = 5;
    private static final int MESSAGE_TYPE_STATUS_UPDATE = 811;
    private static final int MESSAGE_TYPE_PANIC_ALERT = 129;
    private static final int MESSAGE_TYPE_REQUEST_LOCATION = 45;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Notification channels are required from API 26 on, so the three channel ids used by the
        // notify calls below are created before any message is handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Helpers.NotificationManager.createMainNotificationChannel(this, "ezguardMessages");
            Helpers.NotificationManager.createMainNotificationChannel(this, "ezguardStatusUpdates");
            Helpers.NotificationManager.createMainNotificationChannel(this, "ezguardNotificationsUpdates");
        }

        Integer messageType = null;
        // A missing or non-numeric code makes parseInt throw NumberFormatException, which is
        // reported to Sentry and leaves messageType null, so the message is logged and then
        // ignored.
        try {messageType = Integer.parseInt((String) remoteMessage.getData().get("message_code"));} catch (NumberFormatException e) {Sentry.captureException(e);}

        // Logs "null" as the code when parsing failed.
        Helpers.EZLog.log("PushMessagingService", "push.message.received", String.format("'message_code': %s", messageType), null);

        // Alternating off/on durations in milliseconds: wait 500, vibrate 500, pause 500, vibrate
        // 500, pause 500.
        long[] vibrationPattern = {500, 500, 500, 500, 500};
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if(null != messageType) {
            switch (messageType) {
                case (MESSAGE_TYPE_TEXT): {
                    // Value in [0, 60000) that serves as the notification id and the PendingIntent
                    // request code, and is also stored with the message.
                    int notificationId = new Random().nextInt(60000);

                    // saveMessage returns the new row id, which is later handed to
                    // BroadcastMessageActivity so it can open this message.
                    long id = App.getDatabase(getApplicationContext()).broadcastMessageDao().saveMessage(
                            new BroadcastMessage(
                                    new Date(),
                                    notificationId,
                                    messageType,
                                    remoteMessage.getData().get("title"),
                                    remoteMessage.getData().get("message"),
                                    remoteMessage.getData().get("sentBy"),
                                    null
                            )
                    );
                    Helpers.EZLog.log("PMSrv", "psh.msg.sToDB", String.format("'id': %s, 'notificationId': %s", id, notificationId));
                    // Each insert that lifts the count above 200 deletes exactly one oldest row,
                    // for example 201 rows become 200.
                    if(App.getDatabase(getApplicationContext()).broadcastMessageDao().getMessagesCount() > 200) {
                        BroadcastMessage msg = App.getDatabase(getApplicationContext()).broadcastMessageDao().getOldestMessage();
                        App.getDatabase(getApplicationContext()).broadcastMessageDao().deleteMessage(msg.id);
                        Helpers.EZLog.log("PMSrv", "psh.msg.delOld", String.format("'id': %s, 'msgTs': '%s'", msg.id, msg.timestamp));
                    }

                    // The unread count is read after the insert and the trim, so receivers see a
                    // total that includes the new message.
                    Intent intent = new Intent();
                    intent.setAction("NEW_BROADCAST_MESSAGE_RECEIVED");
                    intent.putExtra("unreadCount", App.getDatabase(getApplicationContext()).broadcastMessageDao().getUnreadMessagesCount());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    Intent resultIntent = new Intent(this, BroadcastMessageActivity.class);
                    resultIntent.putExtra("id", id);
                    resultIntent.setAction(Long.toString(System.currentTimeMillis())); // unique action keeps each PendingIntent distinct
                    // notificationId as request code together with the unique action keeps this
                    // PendingIntent from overwriting another message's extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification notification = Helpers.NotificationManager.createNotificationBuilder(this, "ezguardMessages")
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(remoteMessage.getData().get("message"))
                                    .setSummaryText(getString(R.string.push_messaging))
                            )
                            .setSound(soundUri)
                            .setVibrate(vibrationPattern)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .build();

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    // Posting under the random id lets several text messages stay visible side by
                    // side.
                    notificationManager.notify(notificationId, notification);
                    break;
                }

                case (MESSAGE_TYPE_STATUS_UPDATE): {
                    // The item id is the notification id, so a later update for the same item
                    // replaces its notification; a missing or non-numeric item_id throws here
                    // uncaught, since only the message_code parse is guarded.
                    int notificationId = Integer.parseInt(remoteMessage.getData().get("item_id"));
                    // parseBoolean yields false for null or anything other than "true" (case
                    // ignored), so a missing flag routes to the notifications channel and group.
                    boolean is_assigned = Boolean.parseBoolean(remoteMessage.getData().get("is_assigned"));
                    String status = remoteMessage.getData().get("status");
                    String item_type = remoteMessage.getData().get("item_type");

                    String categoryText = "";
                    Intent intent = new Intent();
                    intent.setAction("STATUS_UPDATE_RECEIVED");
                    // unread_count feeds the "notAssignedCount" extra; both counters are parsed
                    // without a guard and are broadcast before any notification is built.
                    intent.putExtra("notAssignedCount", Integer.parseInt(remoteMessage.getData().get("unread_count")));
                    intent.putExtra("assignedCount", Integer.parseInt(remoteMessage.getData().get("assigned_count")));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    // An unknown or missing item_type leaves categoryText empty, so the inbox
                    // summary line is blank.
                    if(null != item_type) {
                        switch (item_type) {
                            case ("form_sub"): {
                                categoryText = getString(R.string.form_sub);
                                break;
                            }
                            case ("incident"): {
                                categoryText = getString(R.string.incident);
                                break;
                            }
                            case ("routeExc"): {
                                categoryText = getString(R.string.route_exc);
                                break;
                            }
                            case ("panic"): {
                                categoryText = getString(R.string.panic);
                                break;
                            }
                            case ("eventLog"): {
                                categoryText = getString(R.string.event_log);
                                break;
                            }
                        }
                    }

                    String statusText = "";

                    // Only "0", "1" and "2" map to a label; any other value leaves statusText
                    // empty, and the line shows the status label followed by a space.
                    if(null != status) {
                        switch (status) {
                            case ("0"): {
                                statusText = getApplicationContext().getString(R.string.status_closed);
                                break;
                            }
                            case ("1"): {
                                statusText = getApplicationContext().getString(R.string.status_new);
                                break;
                            }
                            case ("2"): {
                                statusText = getApplicationContext().getString(R.string.status_processing);
                                break;
                            }
                        }
                    }

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

                    // The detail screen gets the item's token and title; the PendingIntent request
                    // code is the item id, matching the notification id.
                    Intent detailIntent = new Intent(this, DataItemReviewAndReplyActivity.class);
                    detailIntent.putExtra("token", remoteMessage.getData().get("token"));
                    detailIntent.putExtra("title", remoteMessage.getData().get("title"));
                    detailIntent.setAction(Long.toString(System.currentTimeMillis())); // unique action keeps each PendingIntent distinct
                    PendingIntent pendingIntentDetailView = PendingIntent.getActivity(this, notificationId, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // is_assigned picks the channel and the group key together; the summary below
                    // uses the same pair, so the two must stay in step.
                    Notification notification = Helpers.NotificationManager.createNotificationBuilder(this, is_assigned ? "ezguardStatusUpdates" : "ezguardNotificationsUpdates")
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setContentText(remoteMessage.getData().get("content"))
                            .setStyle(new NotificationCompat.InboxStyle()
                                    .addLine(remoteMessage.getData().get("content"))
                                    .addLine(getString(R.string.status) + " " + statusText)
                                    .addLine(remoteMessage.getData().get("extra1"))
                                    .addLine(remoteMessage.getData().get("extra2"))
                                    .setSummaryText(categoryText)
                            )
                            .setSound(soundUri)
                            .setVibrate(vibrationPattern)
                            .setGroup(is_assigned ? "GROUP_KEY_STATUS_UPDATES" : "GROUP_KEY_STATUS_NOTIFICATIONS")
                            .setContentIntent(pendingIntentDetailView)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .build();

                    notificationManager.notify(notificationId, notification);

                    // The explicit group summary is posted only from API 24 on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Intent resultIntent = new Intent(this, DataItemsActivity.class);
                        resultIntent.setAction(Long.toString(System.currentTimeMillis())); // unique action keeps each PendingIntent distinct
                        // Fixed request codes give each group one PendingIntent slot, refreshed in
                        // place by FLAG_UPDATE_CURRENT.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, is_assigned ? 1111 : 2222, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // group summary notification
                        Notification notificationSum = Helpers.NotificationManager.createNotificationBuilder(this, is_assigned ? "ezguardStatusUpdates" : "ezguardNotificationsUpdates")
                                .setContentIntent(pendingIntent)
                                .setStyle(new NotificationCompat.InboxStyle().setSummaryText(remoteMessage.getData().get("summary_text")))
                                .setGroup(is_assigned ? "GROUP_KEY_STATUS_UPDATES" : "GROUP_KEY_STATUS_NOTIFICATIONS")
                                .setGroupSummary(true)
                                .setAutoCancel(true)
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .build();

                        // Fixed ids keep one summary per group; each status update replaces it
                        // with the latest summary_text.
                        notificationManager.notify(is_assigned ? 6666 : 7777, notificationSum);
                    }

                    break;
                }

                // Only forwards the session id to in-app receivers; nothing is stored or shown
                // here.
                case (MESSAGE_TYPE_STOP_PANIC): {
                    Intent intent = new Intent();
                    intent.setAction("STOP_PANIC_RECEIVED");
                    intent.putExtra("sessionId", remoteMessage.getData().get("session_id"));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;
                }

                // Both codes fall into one empty block, so they are recognised but cause nothing
                // beyond the log entry above.
                case (MESSAGE_TYPE_REQUEST_LOCATION):
                case (MESSAGE_TYPE_PANIC_ALERT): {
                    // no action for these message types
                }
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token is kept under a fixed key in the app's private preferences; apply writes it
        // asynchronously.
        SharedPreferences prefs = getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", MODE_PRIVATE);
        prefs.edit().putString("com.mirenix.ezguard.FirebaseToken", token).apply();
        Helpers.EZLog.log("PMSrv", "psh.tkn.refr");
    }

}
