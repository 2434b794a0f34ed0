/*
 * Checks the alarms Main schedules as it is destroyed. exit puts in a security manager that turns
 * System.exit into an ExitStopped exception, destroys Main, takes the manager out again and maps
 * each scheduled alarm's service name to its delay in whole seconds. In both tests the general
 * reminder is set three days ahead; with every refill time above zero each refill reminder follows
 * its own time, while with is_noti_full off and the breed time zero only the hatch reminder stays
 * beside it.
 */
package com.obvono.dragonwizardmk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

public class ExitTest extends MainRun {

    /** Main.onDestroy ends in System.exit, which would end the test run: it is stopped there. */
    static class ExitStopped extends SecurityException {
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    /** Exits Main; returns each alarm's service and its delay in seconds from now. */
    Map<String, Long> exit() {
        // checkPermission allows everything, so the code under test and the later
        // setSecurityManager(null) are not blocked; only an exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitStopped();
            }
        });
        long now = System.currentTimeMillis();
        try {
            controller.pause().stop().destroy();
            // Reached only if destroying Main returns without calling System.exit.
            throw new AssertionError("Main did not exit");
        } catch (ExitStopped expected) {
            // Taken out straight away so nothing after the exit runs under it; if an assertion
            // fails first, the @After hook takes it out instead.
            System.setSecurityManager(null);
        }
        Map<String, Long> alarms = new HashMap<String, Long>();
        AlarmManager alarmManager = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            String service = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            // Delays are rounded to the nearest second: an alarm 60 400 ms after now gives 60.4,
            // stored as 60.
            alarms.put(service.substring(service.lastIndexOf('.') + 1), Math.round((alarm.getTriggerAtMs() - now) / 1000.0));
        }
        return alarms;
    }

    @Test
    public void exitSchedulesTheRemindersForTheRefillTimes() {
        bridge.setRefillTime(60, 120, 180, 240, 300);
        Map<String, Long> alarms = exit();

        Map<String, Long> expected = new HashMap<String, Long>();
        // Three days: 3 × 86 400 = 259 200 seconds.
        expected.put("MyAlarmService", 3 * 24 * 60 * 60L);
        expected.put("AlarmEnergyService", 60L);
        expected.put("AlarmStaminaService", 120L);
        expected.put("AlarmCollectService", 180L);
        expected.put("AlarmBreedService", 240L);
        expected.put("AlarmHatchService", 300L);
        assertEquals(expected, alarms);
        // Main also records a destroy time above zero in its preferences under "isOnDestoryTime".
        assertTrue(main.getSharedPreferences("Dragonwizard", Context.MODE_PRIVATE).getLong("isOnDestoryTime", 0) > 0);
    }

    @Test
    public void refillRemindersNeedNotiFullAndTimesAboveZero() {
        bridge.optionSetting("is_noti_full", "0");
        bridge.setRefillTime(60, 120, 180, 0, 300);
        Map<String, Long> alarms = exit();

        Map<String, Long> expected = new HashMap<String, Long>();
        expected.put("MyAlarmService", 3 * 24 * 60 * 60L);
        expected.put("AlarmHatchService", 300L);
        assertEquals(expected, alarms);
    }
}
