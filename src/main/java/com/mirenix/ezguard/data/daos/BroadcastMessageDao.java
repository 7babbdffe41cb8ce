/*
 * Declares the Room queries on the broadcast_messages table for saving, counting, reading, marking
 * read and deleting messages; BroadcastMessageDao_Impl implements each of them.
 */
package com.mirenix.ezguard.data.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.mirenix.ezguard.data.entities.BroadcastMessage;

import java.util.List;

/**
 * Push messages kept on the device. The lists come back newest first.
 */
@Dao
public abstract class BroadcastMessageDao {

    /**
     * Returns the row id of the inserted message.
     */
    @Insert
    public abstract long saveMessage(BroadcastMessage message);

    @Query("SELECT COUNT(*) FROM broadcast_messages")
    public abstract int getMessagesCount();

    /**
     * Counts only the rows whose read column is 0.
     */
    @Query("SELECT COUNT(*) FROM broadcast_messages WHERE read=0")
    public abstract int getUnreadMessagesCount();

    /**
     * Ascending timestamp order with LIMIT 1 picks the earliest message.
     */
    @Query("SELECT * FROM broadcast_messages ORDER BY timestamp ASC LIMIT 1")
    public abstract BroadcastMessage getOldestMessage();

    @Query("SELECT * FROM broadcast_messages WHERE id=:id")
    public abstract BroadcastMessage getMessage(long id);

    @Query("SELECT * FROM broadcast_messages WHERE read=0 ORDER BY timestamp DESC")
    public abstract List<BroadcastMessage> getUnreadMessages();

    @Query("SELECT * FROM broadcast_messages ORDER BY timestamp DESC")
    public abstract List<BroadcastMessage> getAllMessages();

    /**
     * Sets the read flag of one message; an unknown id updates nothing.
     */
    @Query("UPDATE broadcast_messages SET read=:read WHERE id=:id")
    public abstract void setMessageRead(long id, boolean read);

    /**
     * Deleting an id that does not exist removes nothing and raises no error.
     */
    @Query("DELETE FROM broadcast_messages WHERE id=:id")
    public abstract void deleteMessage(long id);
}
