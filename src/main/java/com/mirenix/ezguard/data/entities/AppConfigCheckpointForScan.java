package com.mirenix.ezguard.data.entities;

import androidx.room.Embedded;
import androidx.room.Ignore;
import androidx.room.Relation;

import java.util.ArrayList;
import java.util.List;

/**
 * A Room result that joins a checkpoint with the scan rules whose checkpointId equals its id. It
 * also carries a shared-route list that is filled outside the query.
 */
public class AppConfigCheckpointForScan {
    @Embedded
    public AppConfigCheckpoint checkpoint;

    @Relation(
            entity = AppConfigCheckpointScanRule.class,
            parentColumn = "id",
            entityColumn = "checkpointId"
    )
    public List<AppConfigCheckpointScanRule> scanRules;

    @Ignore
    public List<AppConfigSharedCheckpointRoute> sharedRoutes;

    /**
     * Returns "[]" when there are no routes; otherwise one "[id, name]" per route, joined by
     * List.toString. For example, routes 5 North and 7 East give "[[5, North], [7, East]]".
     */
    @Ignore
    public String getRoutesForLogging() {
        if (this.sharedRoutes == null || this.sharedRoutes.isEmpty()) {
            return "[]";
        } else {
            List<String> routesStr = new ArrayList<>();
            for (AppConfigSharedCheckpointRoute scr : this.sharedRoutes) {
                routesStr.add(String.format("[%s, %s]", scr.routeId, scr.routeName));
            }
            return routesStr.toString();
        }
    }

    /**
     * Lists only the rule types, for example "[open_form, show_msg]", or "[]" when no rules are
     * loaded.
     */
    @Ignore
    public String getScanRulesForLogging() {
        if (this.scanRules == null || this.scanRules.isEmpty()) {
            return "[]";
        } else {
            List<String> rulesStr = new ArrayList<>();
            for (AppConfigCheckpointScanRule scr : this.scanRules) {
                rulesStr.add(scr.type);
            }
            return rulesStr.toString();
        }
    }
}
