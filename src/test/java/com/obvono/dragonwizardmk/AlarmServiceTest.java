/*
 * Runs the reminder services and the push popup under Robolectric. remind starts a service the way
 * its alarm would, waits for the notification it posts and checks that it opens Intro; the @After
 * hook then waits for every started service to stop itself. The tests check each service's English
 * and Korean text and the title, and that the popup shows its message, holds a wake lock and lets
 * it go once destroyed.
 */
package com.obvono.dragonwizardmk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    final List<MyAlarmService> started = new ArrayList<MyAlarmService>();

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts the service as its alarm does; returns the notification that it shows, which opens Intro. */
    Notification remind(Class<? extends MyAlarmService> service) throws InterruptedException {
        // Every reminder posts under the same notification id, 8, so clearing first keeps the wait
        // below from seeing the previous service's notification.
        notifications().cancelAll();
        MyAlarmService reminder = Robolectric.buildService(service).create().startCommand(0, 1).get();
        started.add(reminder);
        // The notification may arrive after the start command returns, so this polls every 10 ms
        // until it is there.
        while (shadowOf(notifications()).getNotification(8) == null) {
            Thread.sleep(10);
        }
        // Having posted, the service must still be running; it stops itself only later.
        assertFalse(shadowOf(reminder).isStoppedBySelf());
        Notification shown = shadowOf(notifications()).getNotification(8);
        assertEquals(Intro.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        return shown;
    }

    /** Each started service stops itself 5 s after its start. */
    @After
    public void remindersStopThemselves() throws InterruptedException {
        // Timing starts when this hook does, so services started early in the test have already
        // used part of their 5 s; asking for 4000 ms leaves that margin.
        long start = System.currentTimeMillis();
        for (MyAlarmService reminder : started) {
            // Waits up to 10 s for the service's thread to end before checking that it stopped
            // itself.
            reminder.thread.join(10000);
            assertTrue(shadowOf(reminder).isStoppedBySelf());
        }
        // With no services started there is nothing to wait for, so the time check is skipped.
        assertTrue(started.isEmpty() || System.currentTimeMillis() - start >= 4000);
    }

    static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void eachReminderShowsItsOwnTextAndOpensIntro() throws InterruptedException {
        // MyAlarmService itself gives the general reminder, whose English text is checked only by
        // its opening words.
        Notification waiting = remind(MyAlarmService.class);
        assertEquals("Dragon Wizard", waiting.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(text(waiting).startsWith("The dragon is waiting for you"));
        assertEquals("Your energy is full. Let's go on an adventure.", text(remind(AlarmEnergyService.class)));
        assertEquals("Your stamina is full. Let's go to battle.", text(remind(AlarmStaminaService.class)));
        assertEquals("Your resources are ready to collect.", text(remind(AlarmCollectService.class)));
        assertEquals("Breeding is done. Come and see the new egg.", text(remind(AlarmBreedService.class)));
        assertEquals("Your egg has hatched. Come and meet the baby dragon.", text(remind(AlarmHatchService.class)));
    }

    /**
     * The "ko" qualifier makes the locale language "ko", which sends each service down its Korean
     * branch and gives the app name its Korean form.
     */
    @Test
    @Config(qualifiers = "ko")
    public void koreanLocaleGetsKoreanText() throws InterruptedException {
        assertEquals("드래곤이 마법사님을 애타게 찾고있습니다. 돌봐주러 가보실까요?", text(remind(MyAlarmService.class)));
        Notification hatched = remind(AlarmHatchService.class);
        assertEquals("드래곤 위자드", hatched.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("알이 부화했습니다. 새끼 드래곤을 만나보세요.", text(hatched));
    }

    @Test
    public void pushPopupShowsTheMessageAndHoldsTheScreenAwakeUntilClosed() {
        // The service is only created, never given a start command; showDialog with true is
        // expected to start PushPopup carrying the message and a screen flag that makes it take
        // the wake lock.
        MyAlarmService service = Robolectric.buildService(MyAlarmService.class).create().get();
        service.showDialog(true, "Your dragon misses you");
        Intent popupIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushPopup.class.getName(), popupIntent.getComponent().getClassName());

        ActivityController<PushPopup> popup = Robolectric.buildActivity(PushPopup.class, popupIntent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your dragon misses you", shadowOf(dialog).getMessage());
        assertEquals("Dragon Wizard", shadowOf(dialog).getTitle());
        // The latest wake lock is the one PushPopup took because its intent carried a true
        // screenFlag.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One 20 ms step of the main looper runs what the click posted, so Intro has been started
        // and the popup is finishing.
        MainRun.idle(0);
        assertEquals(Intro.class.getName(), shadowOf(popup.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.get().isFinishing());
        // Destroying the popup runs onDestroy, which must release the lock.
        popup.pause().stop().destroy();
        assertFalse(wakeLock.isHeld());
    }
}
