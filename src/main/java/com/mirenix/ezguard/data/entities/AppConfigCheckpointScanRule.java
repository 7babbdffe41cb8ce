/*
 * One rule attached to a checkpoint, stored in a child table keyed to the checkpoint's id, with a
 * type string and a value string.
 */
package com.mirenix.ezguard.data.entities;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(
        tableName = "app_config_checkpoint_scan_rules",
        foreignKeys = {
                @ForeignKey(
                        entity = AppConfigCheckpoint.class,
                        parentColumns = "id",
                        childColumns = "checkpointId",
                        onDelete = ForeignKey.CASCADE // if a checkpoint is deleted, delete all its rules
                )
        },
        indices = { @Index("checkpointId") } //needed for foreign key
)
public class AppConfigCheckpointScanRule {
    // Boxed and left null by the constructor, so Room generates a new id on insert.
    @PrimaryKey(autoGenerate = true)
    public Integer id;
    public Integer checkpointId;
    public String type;
    public String value;

    // Named values for the type column. Because they are static, they are never stored as columns.
    @Ignore
    public static final String RULE_OPEN_FORM = "open_form";
    @Ignore
    public static final String RULE_SHOW_IMAGE = "show_img";
    @Ignore
    public static final String RULE_SHOW_MESSAGE = "show_msg";
    @Ignore
    public static final String RULE_VIDEO_VERIFICATION = "verif_video";
    @Ignore
    public static final String RULE_SHOW_PERSONNEL_LIST = "open_prsnl_list";

    public AppConfigCheckpointScanRule(Integer checkpointId, String type, String value) {
        this.checkpointId = checkpointId;
        this.type = type;
        this.value = value;
    }
}
