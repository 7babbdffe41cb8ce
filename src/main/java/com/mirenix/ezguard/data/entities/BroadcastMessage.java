package com.mirenix.ezguard.data.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.mirenix.ezguard.data.DateTimestampTypeConverter;

import java.util.Date;

@Entity(tableName = "broadcast_messages")
public class BroadcastMessage {
	/**
	 * A value of 0 lets Room generate the id on insert.
	 */
	@NonNull
	@PrimaryKey(autoGenerate = true)
	public long id;

	@TypeConverters(DateTimestampTypeConverter.class)
	public Date timestamp;

	public int notificationId;
	public int messageType;
	public String title;
	public String message;
	public String sentBy;
	public String extraData;
	/**
	 * Every new message starts unread, because the constructor takes no value for this flag.
	 */
	public boolean read = false;

	public BroadcastMessage(Date timestamp, int notificationId, int messageType, String title, String message, String sentBy, String extraData) {
		this.timestamp = timestamp;
		this.notificationId = notificationId;
		this.messageType = messageType;
		this.title = title;
		this.message = message;
		this.sentBy = sentBy;
		this.extraData = extraData;
	}
}
