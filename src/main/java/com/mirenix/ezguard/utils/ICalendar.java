package com.mirenix.ezguard.utils;

import io.sentry.core.Sentry;

import java.util.Date;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

public class ICalendar {

    /**
     * The rule repeats the end time, and the first loop finds the first end after the current
     * time; now is in range when that window's start has passed. Returns false when there is none
     * or the rule can't be parsed.
     */
    public static Boolean nowIsInRRuleTimeRange(Date end, Date start, String rrule) {
        long duration = end.getTime() - start.getTime();

        try {
            RecurrenceRule rule = new RecurrenceRule(rrule);
            RecurrenceRuleIterator it = rule.iterator(new DateTime(end.getTime()));
            // The 20000 cap only applies to rules with no end. Finite rules always run until
            // exhausted or until an occurrence after now is found.
            int maxInstances = 20000; // set upper limit for iterations
            int instanceCount = 0; // local variable to hold count

            long currentInstanceMillis = 0;
            boolean foundNext = false;
            while (it.hasNext() && !foundNext) {
                if (rule.isInfinite()) {
                    instanceCount++;
                    if (instanceCount > maxInstances) {
                        break;
                    }
                }

                long nextInstanceMillis = it.nextMillis();
                if (nextInstanceMillis > System.currentTimeMillis()) {
                    currentInstanceMillis = nextInstanceMillis;
                    foundNext = true;
                }
            }

            boolean isInSchedule = true;
            if (!foundNext || currentInstanceMillis - duration >= System.currentTimeMillis()) {
                isInSchedule = false;
            }

            return isInSchedule;
        } catch (Exception e) {
            Sentry.captureException(e);
        }

        return false;
    }
}
