/*
 * Handles the set-warp-alarm action by reading the stored warp amount and adding it to the current
 * clock time. It then asks the system alarm app to set an alarm at that time without showing its
 * UI, toasts a description of the jump, and redraws every WarpclockWidget. startSetAlarm builds
 * the intent that onHandleWork dispatches on, and createWarpAheadDescription formats the toast
 * text.
 */
package com.zalrevel.warpclock

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.AlarmClock
import android.widget.Toast

import androidx.core.app.JobIntentService

import java.util.Calendar

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Sets a system alarm [warpAmount] minutes in the future and refreshes all widgets.
 */
class AlarmIntentService : JobIntentService() {

    /**
     * Bound to the main looper so the toast can be shown from the background thread that runs
     * onHandleWork.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    fun enqueueWork(context: Context, intent: Intent) {
        // JobIntentService expects one job id per service class, so every enqueue for this service
        // must pass 2.
        enqueueWork(context, AlarmIntentService::class.java, 2, intent)
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onHandleWork(intent: Intent) {
        when (intent.action) {
            ACTION_SET_WARP_ALARM -> handleActionSetAlarm()
        }
    }

    private fun handleActionSetAlarm() {
        val now = Calendar.getInstance()
        // runBlocking waits on the work thread until the settings flow emits its first value.
        val warpAmount: Int = runBlocking { settingsStore.data.first() }.warpAmount
        // Only the hour and minute are carried, so the hour wraps past midnight. For example,
        // 22:50 plus 480 gives minute 530, hour (22 + 8) % 24 = 6 and finalMinute 50.
        val minute = now.get(Calendar.MINUTE) + warpAmount
        val hour = (now.get(Calendar.HOUR_OF_DAY) + minute / 60) % 24
        val finalMinute = minute % 60

        val setAlarmIntent = Intent(AlarmClock.ACTION_SET_ALARM).apply {
            putExtra(AlarmClock.EXTRA_HOUR, hour)
            putExtra(AlarmClock.EXTRA_MINUTES, finalMinute)
            putExtra(AlarmClock.EXTRA_SKIP_UI, true)
        }
        // Starting an activity from a service context requires a new task.
        setAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(setAlarmIntent)

        // Only the minute is zero-padded, so 6:05 shows as "6:05" and the hour is never padded.
        val alarmTimeText: String = if (finalMinute < 10) {
            "$hour:0$finalMinute"
        } else {
            "$hour:$finalMinute"
        }
        // A warpAmount of 90 reads "1 hour and 30 minutes"; zero gives an empty description.
        val toastText = "Warp ahead ${createWarpAheadDescription(warpAmount / 60, warpAmount % 60)} to $alarmTimeText"
        mHandler.post { Toast.makeText(this@AlarmIntentService, toastText, Toast.LENGTH_SHORT).show() }

        val context = this@AlarmIntentService
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, WarpclockWidget::class.java))
        for (appWidgetId in appWidgetIds) {
            WarpclockWidget.updateAppWidget(applicationContext, appWidgetManager, appWidgetId)
        }
    }

    companion object {
        @JvmStatic
        fun startSetAlarm(context: Context) {
            val intent = Intent(context, AlarmIntentService::class.java).apply {
                action = ACTION_SET_WARP_ALARM
            }
            context.startService(intent)
        }
    }
}

const val ACTION_SET_WARP_ALARM = "com.zalrevel.warpclock.action.SET_WARP_ALARM"

/**
 * Each positive part is pluralised unless it equals 1, and a part that is zero or negative is
 * dropped. For example, (2, 0) gives "2 hours" and (0, 0) gives "".
 */
fun createWarpAheadDescription(hours: Int, minutes: Int): String {
    val sb = StringBuilder()
    if (hours > 0) {
        sb.append("$hours hour")
        if (hours != 1) {
            sb.append("s")
        }
    }
    if (hours > 0 && minutes > 0) {
        sb.append(" and ")
    }
    if (minutes > 0) {
        sb.append("$minutes minute")
        if (minutes != 1) {
            sb.append("s")
        }
    }
    return sb.toString()
}
