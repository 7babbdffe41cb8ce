/*
 * A contacts group row. orderingIndex defaults to 0, and isEmergencyGroup is @Ignore, so it is
 * never stored and starts false.
 */
package com.mirenix.ezguard.data.entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "app_config_contacts_groups")
public class AppConfigContactsGroup {
    @PrimaryKey
    public Integer id;

    public String name;
    public int orderingIndex;

    @Ignore
    public boolean isEmergencyGroup;

    public AppConfigContactsGroup(Integer id, String name) {
        this.id = id;
        this.name = name;
    }
}
