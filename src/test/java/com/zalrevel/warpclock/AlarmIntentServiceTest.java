/*
 * Runs the alarm job end to end under Robolectric. A click on the main screen's Set alarm button
 * queues a job for AlarmIntentService, and the test then runs that job's work directly. It checks
 * the alarm-clock intent the job starts, the toast it shows and the text it draws on a widget.
 * setAlarm performs one run and reads back the alarm's hour and minute, while ahead computes what
 * they should be from a clock reading. Each run reads the stored warp amount, so storeWarpAmount
 * is called before each one.
 */
package com.zalrevel.warpclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

// Java, so that the test calls AlarmIntentService.onHandleWork as the job scheduler would.
@RunWith(RobolectricTestRunner.class)
public class AlarmIntentServiceTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void setAlarmQueuesTheJobThatSetsTheAlarmAheadAndRedrawsWidgets() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
        int widgetId = widgets.createWidget(WarpclockWidget.class, R.layout.warpclock_widget);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Set alarm", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        JobScheduler jobScheduler = (JobScheduler) application.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // This only shows that the job was queued; the scheduler does not run it here, so setAlarm
        // runs its work by hand.
        assertEquals(AlarmIntentService.class.getName(), jobScheduler.getPendingJob(2).getService().getClassName());

        MainActivityTestKt.storeWarpAmount(90);
        assertEquals("Warp ahead 1 hour and 30 minutes to " + setAlarm(90), ShadowToast.getTextOfLatestToast());
        assertEquals("Warp 1h 30m", ((TextView) widgets.getViewFor(widgetId)).getText().toString());

        // An amount that takes the alarm past midnight, from any time of day.
        Calendar now = Calendar.getInstance();
        // At 10:00 the minute of day is 600, so the amount is 1440 - 300 = 1140 and the alarm
        // lands at minute 1740, which wraps to 5:00; halving keeps the amount between 721 and 1440
        // at any hour.
        int pastMidnight = 1440 - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 2;
        MainActivityTestKt.storeWarpAmount(pastMidnight);
        String time = setAlarm(pastMidnight);
        // Only the tail is compared, because the description of this amount changes with the time
        // of day.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" to " + time));
    }

    /** Runs the job and returns the alarm's time, as H:MM, checked against the clock around it. */
    private String setAlarm(int amount) {
        Calendar before = Calendar.getInstance();
        AlarmIntentService service = Robolectric.setupService(AlarmIntentService.class);
        service.onHandleWork(new Intent(application, AlarmIntentService.class).setAction(AlarmIntentServiceKt.ACTION_SET_WARP_ALARM));
        Calendar after = Calendar.getInstance();
        // Runs whatever the job posted to the main thread before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent alarm = shadowOf(application).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertTrue(alarm.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false));
        String time = alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1) + ":"
                + String.format("%02d", alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        // The job reads the clock somewhere between before and after, so if a minute boundary
        // passes during the run, either time is accepted.
        assertTrue(time, time.equals(ahead(before, amount)) || time.equals(ahead(after, amount)));
        return time;
    }

    private static String ahead(Calendar now, int amount) {
        // At 23:00 with amount 90, 1380 + 90 = 1470, which wraps to 30 and is formatted as 0:30;
        // the hour is unpadded and the minutes always take two digits.
        int minuteOfDay = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + amount) % 1440;
        return minuteOfDay / 60 + ":" + String.format("%02d", minuteOfDay % 60);
    }

    @Test
    public void describesTheWarpInHoursAndMinutes() {
        assertEquals("1 hour", AlarmIntentServiceKt.createWarpAheadDescription(1, 0));
        assertEquals("2 hours", AlarmIntentServiceKt.createWarpAheadDescription(2, 0));
        assertEquals("1 minute", AlarmIntentServiceKt.createWarpAheadDescription(0, 1));
        assertEquals("45 minutes", AlarmIntentServiceKt.createWarpAheadDescription(0, 45));
        assertEquals("2 hours and 30 minutes", AlarmIntentServiceKt.createWarpAheadDescription(2, 30));
    }
}
