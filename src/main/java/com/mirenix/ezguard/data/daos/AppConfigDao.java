/*
 * Reads and writes the locally stored app configuration: one app_config row plus child tables for
 * forms, checkpoints, personnel, contacts, incident and attendance lists, shared routes and
 * attached documents. persistAppConfig takes a nested AppConfig and goes through it table by
 * table. It numbers list items by position, copies parent ids onto nested children, flattens them,
 * then clears each table and reinserts the rows. The read helpers go the other way: they load the
 * config row and refill its nested lists from the child tables. They rely on orderingIndex to
 * restore the saved order and on typeId to regroup incident subtypes under their types. Room
 * generates the bodies of the abstract query, delete and insert methods.
 */
package com.mirenix.ezguard.data.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.mirenix.ezguard.data.entities.AppConfig;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocument;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocumentCategory;
import com.mirenix.ezguard.data.entities.AppConfigAttendance;
import com.mirenix.ezguard.data.entities.AppConfigAttendanceLocation;
import com.mirenix.ezguard.data.entities.AppConfigAttendanceShift;
import com.mirenix.ezguard.data.entities.AppConfigCheckpoint;
import com.mirenix.ezguard.data.entities.AppConfigCheckpointScanRule;
import com.mirenix.ezguard.data.entities.AppConfigContactEntry;
import com.mirenix.ezguard.data.entities.AppConfigContactsGroup;
import com.mirenix.ezguard.data.entities.AppConfigContactsGroupWithEntries;
import com.mirenix.ezguard.data.entities.AppConfigForm;
import com.mirenix.ezguard.data.entities.AppConfigFormAnswer;
import com.mirenix.ezguard.data.entities.AppConfigFormQuestion;
import com.mirenix.ezguard.data.entities.AppConfigIncidentLocation;
import com.mirenix.ezguard.data.entities.AppConfigIncidentPriority;
import com.mirenix.ezguard.data.entities.AppConfigIncidentSubtype;
import com.mirenix.ezguard.data.entities.AppConfigIncidentType;
import com.mirenix.ezguard.data.entities.AppConfigPersonnel;
import com.mirenix.ezguard.data.entities.AppConfigSharedCheckpointRoute;
import com.mirenix.ezguard.data.entities.AppConfigSharedRouteSchedule;
import com.mirenix.ezguard.data.entities.AppConfigSimpleCheckpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract so Room can generate the annotated methods, while the concrete methods here chain them
 * into whole-config reads and writes.
 */
@Dao
public abstract class AppConfigDao {

    /**
     * Only the row whose pk is 'config' is read, so the table acts as a single-slot store; Room
     * returns null when nothing has been persisted yet.
     */
    @Query("SELECT * FROM app_config WHERE pk='config'")
    public abstract AppConfig getAppConfig();

    /**
     * Builds the config needed at startup: loads the base row, then replaces its nested lists with
     * rows from the child tables. Returns null if no config row exists. The nested holders (forms,
     * attendance, incident) must be non-null on the loaded row, or the assignments below throw.
     */
    public AppConfig getAppConfigForStartup() {
        AppConfig appConfig = getAppConfig();
        if (appConfig == null) {
            return null;
        }

        // Only forms with checkpointForm=0 and only personnel marked inSite=1 are loaded, so these
        // lists are narrower than what persistAppConfig wrote.
        appConfig.forms.items = getNonCheckpointForms();
        appConfig.personnel = getInSitePersonnel();

        appConfig.emergencyContacts = getEmergencyContacts();

        // Attendance
        appConfig.attendance.locations = getAttendanceLocations();
        appConfig.attendance.shifts = getAttendanceShifts();

        // Incident
        appConfig.incident.locations = getIncidentLocations();
        appConfig.incident.types = getIncidentTypes();
        appConfig.incident.priorities = getIncidentPriorities();

        // Regroups the flat subtype table under its types by matching typeId to each type's id,
        // the link persistAppConfig stamps on write. Each type gets a fresh list, so a type with
        // no subtypes ends up with an empty list rather than null. Example: types 4 and 7 with
        // subtypes whose typeId is 7, 4, 7 give type 4 one subtype and type 7 two, in the order
        // the query returned them.
        List<AppConfigIncidentSubtype> subTypes = getIncidentSubtypes();
        for (int i = 0; i < appConfig.incident.types.size(); i++) {
            appConfig.incident.types.get(i).subTypes = new ArrayList<>();
            for (AppConfigIncidentSubtype subType : subTypes) {
                if (subType.typeId.equals(appConfig.incident.types.get(i).id)) {
                    appConfig.incident.types.get(i).subTypes.add(subType);
                }
            }
        }
        return appConfig;
    }

    /**
     * Lighter read for attendance: same null rule as the startup read, but only attendance
     * locations and shifts are refilled, and only the attendance part is returned.
     */
    public AppConfigAttendance getAppConfigForAttendance() {
        AppConfig appConfig = getAppConfig();
        if (appConfig == null) {
            return null;
        }
        appConfig.attendance.locations = getAttendanceLocations();
        appConfig.attendance.shifts = getAttendanceShifts();
        return appConfig.attendance;
    }

    @Query("SELECT * FROM app_config_personnel WHERE inSite=1")
    abstract List<AppConfigPersonnel> getInSitePersonnel();

    /**
     * Emergency contacts come from the same entry table as grouped contacts, filtered by the
     * forEmergency flag and returned in stored orderingIndex order.
     */
    @Query("SELECT * FROM app_config_contact_entries WHERE forEmergency=1 ORDER BY orderingIndex ASC")
    @Transaction
    public abstract List<AppConfigContactEntry> getEmergencyContacts();

    @Query("SELECT * FROM app_config_contacts_groups ORDER BY orderingIndex ASC")
    @Transaction
    public abstract List<AppConfigContactsGroupWithEntries> getContactsGroups();

    @Query("SELECT * FROM app_config_incident_locations ORDER BY orderingIndex ASC")
    abstract List<AppConfigIncidentLocation> getIncidentLocations();

    @Query("SELECT * FROM app_config_incident_types ORDER BY orderingIndex ASC")
    abstract List<AppConfigIncidentType> getIncidentTypes();

    @Query("SELECT * FROM app_config_incident_priorities ORDER BY orderingIndex ASC")
    abstract List<AppConfigIncidentPriority> getIncidentPriorities();

    /**
     * No ORDER BY here, so subtypes within a type keep whatever order this query yields.
     */
    @Query("SELECT * FROM app_config_incident_subtypes")
    abstract List<AppConfigIncidentSubtype> getIncidentSubtypes();

    @Query("SELECT * FROM app_config_attendance_locations ORDER BY orderingIndex ASC")
    abstract List<AppConfigAttendanceLocation> getAttendanceLocations();

    @Query("SELECT * FROM app_config_attendance_shifts ORDER BY orderingIndex ASC")
    abstract List<AppConfigAttendanceShift> getAttendanceShifts();

    @Query("SELECT * FROM app_config_forms WHERE checkpointForm=0")
    abstract List<AppConfigForm> getNonCheckpointForms();

    /**
     * Each delete empties a whole table; persistAppConfig calls them just before reinserting so
     * rows from an earlier config do not remain.
     */
    @Query("DELETE FROM app_config_checkpoints")
    abstract void deleteCheckpoints();

    @Query("DELETE FROM app_config_simple_checkpoints")
    abstract void deleteSimpleCheckpoints();

    @Query("DELETE FROM app_config_forms")
    abstract void deleteForms();

    @Query("DELETE FROM app_config_contact_entries")
    abstract void deleteContactEntries();

    @Query("DELETE FROM app_config_contacts_groups")
    abstract void deleteContactsGroups();

    @Query("DELETE FROM app_config_personnel")
    abstract void deletePersonnel();

    @Query("DELETE FROM app_config_incident_locations")
    abstract void deleteIncidentLocations();

    @Query("DELETE FROM app_config_incident_types")
    abstract void deleteIncidentTypes();

    @Query("DELETE FROM app_config_incident_priorities")
    abstract void deleteIncidentPriorities();

    @Query("DELETE FROM app_config_attendance_locations")
    abstract void deleteAttendanceLocations();

    @Query("DELETE FROM app_config_attendance_shifts")
    abstract void deleteAttendanceShifts();

    @Query("DELETE FROM app_config_shared_route_schedule")
    abstract void deleteSharedRouteSchedules();

    @Query("DELETE FROM app_config_shared_checkpoint_routes")
    abstract void deleteSharedCheckpointRoutes();

    /**
     * REPLACE overwrites a row with an existing primary key instead of raising a conflict; with
     * duplicate ids inside one list, the later item wins.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertAppConfig(AppConfig appConfig);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertForms(List<AppConfigForm> forms);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertFormQuestions(List<AppConfigFormQuestion> questions);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertFormAnswers(List<AppConfigFormAnswer> answers);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertCheckpointScanRules(List<AppConfigCheckpointScanRule> scanRules);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertCheckpoints(List<AppConfigCheckpoint> checkpoints);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertPersonnel(List<AppConfigPersonnel> personnel);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertAttachedDocumentCategories(List<AppConfigAttachedDocumentCategory> categories);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertAttachedDocuments(List<AppConfigAttachedDocument> documents);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertContactsGroups(List<AppConfigContactsGroup> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertContactEntries(List<AppConfigContactEntry> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertIncidentLocations(List<AppConfigIncidentLocation> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertIncidentTypes(List<AppConfigIncidentType> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertIncidentPriorities(List<AppConfigIncidentPriority> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertIncidentSubtypes(List<AppConfigIncidentSubtype> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertAttendanceLocations(List<AppConfigAttendanceLocation> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertAttendanceShifts(List<AppConfigAttendanceShift> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertSimpleCheckpoints(List<AppConfigSimpleCheckpoint> simpleCheckpoints);

    @Query("DELETE FROM app_config_attached_document_categories")
    abstract void deleteAttachedDocumentCategories();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertSharedRouteSchedules(List<AppConfigSharedRouteSchedule> sharedRouteSchedules);

    /**
     * Room expands routeIds into one bind parameter per element; an empty list matches no rows.
     */
    @Query("SELECT * FROM app_config_shared_route_schedule WHERE routeId IN (:routeIds)")
    abstract public List<AppConfigSharedRouteSchedule> getSharedRoutesSchedules(List<Integer> routeIds);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertSharedCheckpointRoutes(List<AppConfigSharedCheckpointRoute> routes);

    /**
     * Writes a full nested config as a fixed sequence of separate Room calls. Nested children are
     * flattened into one list per table after their parent's id is copied onto them, and parents
     * are inserted before their children. Lists that are iterated here must be non-null, since a
     * for-each over null throws.
     */
    public void persistAppConfig(AppConfig config) {
        // The base row goes first; REPLACE overwrites the previous config row with the same key.
        insertAppConfig(config);

        // Attendance
        deleteAttendanceLocations();
        // Position numbering lets the ORDER BY orderingIndex reads return items in the order they
        // arrived, e.g. three locations get 0, 1 and 2.
        int index = 0;
        for (AppConfigAttendanceLocation location: config.attendance.locations) {
            location.orderingIndex = index;
            index++;
        }
        insertAttendanceLocations(config.attendance.locations);
        deleteAttendanceShifts();
        index = 0;
        for (AppConfigAttendanceShift shift: config.attendance.shifts) {
            shift.orderingIndex = index;
            index++;
        }
        insertAttendanceShifts(config.attendance.shifts);

        // Incident
        deleteIncidentLocations();
        index = 0;
        for (AppConfigIncidentLocation location: config.incident.locations) {
            location.orderingIndex = index;
            index++;
        }
        insertIncidentLocations(config.incident.locations);
        deleteIncidentPriorities();
        index = 0;
        for (AppConfigIncidentPriority priority: config.incident.priorities) {
            priority.orderingIndex = index;
            index++;
        }
        insertIncidentPriorities(config.incident.priorities);
        // Types are numbered and their nested subtypes flattened in one pass; each subtype takes
        // its parent's id as typeId, which getAppConfigForStartup uses to regroup them, and
        // subtypes are inserted after the types.
        List<AppConfigIncidentSubtype> subTypes = new ArrayList<>();
        index = 0;
        for (AppConfigIncidentType type: config.incident.types) {
            type.orderingIndex = index;
            for (AppConfigIncidentSubtype subType: type.subTypes) {
                subType.typeId = type.id;
                subTypes.add(subType);
            }
            index++;
        }
        deleteIncidentTypes();
        insertIncidentTypes(config.incident.types);
        insertIncidentSubtypes(subTypes);

        deletePersonnel();
        insertPersonnel(config.personnel);

        deleteCheckpoints();
        insertCheckpoints(config.checkpoints);
        // Scan rules are nested inside checkpoints; each is stamped with its checkpoint's id and
        // collected into one list that is inserted after the checkpoints.
        List<AppConfigCheckpointScanRule> scanRules = new ArrayList<>();
        for (AppConfigCheckpoint checkpoint: config.checkpoints) {
            for (AppConfigCheckpointScanRule scanRule: checkpoint.scanRules) {
                scanRule.checkpointId = checkpoint.id;
                scanRules.add(scanRule);
            }
        }
        insertCheckpointScanRules(scanRules);

        deleteSimpleCheckpoints();
        insertSimpleCheckpoints(config.simpleCheckpoints);

        // Questions and answers are collected here but inserted only after the forms table is
        // refilled below. indexPos restarts per parent: a form with two questions holding three
        // and one answers gives questions 0, 1 and answers 0, 1, 2 then 0. Each child also gets
        // its parent's id (formId, questionId).
        List<AppConfigFormQuestion> questions = new ArrayList<>();
        List<AppConfigFormAnswer> answers = new ArrayList<>();
        for (AppConfigForm form: config.forms.items) {
            index = 0;
            for (AppConfigFormQuestion question: form.questions) {
                question.indexPos = index;
                question.formId = form.id;
                questions.add(question);

                int aIndex = 0;
                for (AppConfigFormAnswer answer: question.answers) {
                    answer.questionId = question.id;
                    answer.indexPos = aIndex;
                    answers.add(answer);
                    aIndex++;
                }

                index++;
            }
        }
        // Shared route schedules and checkpoint routes come from config.sharedRoutes and are
        // replaced wholesale, with no renumbering.
        deleteSharedRouteSchedules();
        insertSharedRouteSchedules(config.sharedRoutes.schedules);
        deleteSharedCheckpointRoutes();
        insertSharedCheckpointRoutes(config.sharedRoutes.checkpoints);
        // Forms are cleared and reinserted, then the flattened questions and answers collected
        // above follow in parent-to-child order.
        deleteForms();
        insertForms(config.forms.items);
        insertFormQuestions(questions);
        insertFormAnswers(answers);

        // Categories are numbered by position before insert; documents are inserted as given,
        // after the categories.
        deleteAttachedDocumentCategories();
        List<AppConfigAttachedDocumentCategory> categories = new ArrayList<>();
        index = 0;
        for (AppConfigAttachedDocumentCategory category: config.attachedDocumentCategories) {
            category.orderingIndex = index;
            categories.add(category);
            index++;
        }
        insertAttachedDocumentCategories(categories);
        insertAttachedDocuments(config.attachedDocuments);

        // Entries are cleared before groups, and on insert groups come before entries. Groups are
        // renumbered by position, while contact entries keep whatever orderingIndex they arrive
        // with, which getEmergencyContacts orders by.
        deleteContactEntries();
        deleteContactsGroups();

        List<AppConfigContactsGroup> groups = new ArrayList<>();
        index = 0;
        for (AppConfigContactsGroup group: config.contactsGroups) {
            group.orderingIndex = index;
            groups.add(group);
            index++;
        }
        insertContactsGroups(groups);
        insertContactEntries(config.contacts);
    }
}
