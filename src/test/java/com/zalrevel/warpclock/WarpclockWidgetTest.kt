/*
 * Checks the home-screen widget: it shows the stored amount when created, redraws when the main
 * screen changes the amount, and a tap on it queues the alarm job for AlarmIntentService.
 */
package com.zalrevel.warpclock

import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WarpclockWidgetTest {
    private val application = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(application))

    private fun widgetText(widgetId: Int) = (widgets.getViewFor(widgetId) as TextView).text.toString()

    @Test
    fun showsTheStoredAmountAndFollowsTheMainScreen() {
        storeWarpAmount(480)
        val widgetId = widgets.createWidget(WarpclockWidget::class.java, R.layout.warpclock_widget)
        // 480 minutes is a whole number of hours, so the minutes part is left out.
        assertEquals("Warp 8h", widgetText(widgetId))
        storeWarpAmount(30)
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        // 30 plus an hour gives 90, which the widget shows as 1h 30m once the main looper has been
        // idled.
        activity.findViewById<Button>(R.id.incrementHoursButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Warp 1h 30m", widgetText(widgetId))
    }

    @Test
    fun tapQueuesTheAlarmJob() {
        val widgetId = widgets.createWidget(WarpclockWidget::class.java, R.layout.warpclock_widget)
        widgets.getViewFor(widgetId).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val jobScheduler = application.getSystemService(JobScheduler::class.java)
        // The job is found pending, not run, so this shows that the tap queued work for the
        // service.
        assertEquals(AlarmIntentService::class.java.name, jobScheduler.getPendingJob(2).service.className)
    }
}
