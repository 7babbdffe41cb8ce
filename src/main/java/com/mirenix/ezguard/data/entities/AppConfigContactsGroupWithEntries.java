/*
 * A Room result that pairs a group with every entry whose groupId equals the group's id.
 */
package com.mirenix.ezguard.data.entities;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.Collections;
import java.util.List;

public class AppConfigContactsGroupWithEntries {
    @Embedded
    public AppConfigContactsGroup group;
    @Relation(
            entity = AppConfigContactEntry.class,
            parentColumn = "id",
            entityColumn = "groupId"
    )
    public List<AppConfigContactEntry> contactEntries;

    /**
     * Sorts the entries in place by orderingIndex and returns the same list object.
     */
    public List<AppConfigContactEntry> getSortedContactEntries() {
        Collections.sort(this.contactEntries);
        return this.contactEntries;
    }
}
