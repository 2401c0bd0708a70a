/*
 * Draws the home-screen widget by reading the stored warp amount for each widget id and showing it
 * through string resources. A tap on the text sends an ACTION_SET_WARP_ALARM broadcast to
 * WidgetActionReceiver. The system calls onUpdate, and AlarmIntentService also calls
 * updateAppWidget after setting an alarm so the widgets are redrawn.
 */
package com.zalrevel.warpclock

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Implementation of App Widget functionality.
 */
class WarpclockWidget : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    companion object {
        internal fun updateAppWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            // runBlocking holds the calling thread, which is the main thread when this is reached
            // through onUpdate, until DataStore emits the settings.
            val warpAmount: Int = runBlocking { context.settingsStore.data.first() }.warpAmount
            val hours: Int = warpAmount / 60
            val minutes: Int = warpAmount % 60
            val widgetText: String
            // For example, 480 gives hours 8 and minutes 0, so the hours-only string is used. A
            // value of 90 gives 1 and 30, which uses the minutes string.
            if (minutes == 0) {
                widgetText = String.format(context.getString(R.string.appwidget_text), hours)
            } else {
                widgetText = String.format(context.getString(R.string.appwidget_text_minutes), hours, minutes)
            }
            val views = RemoteViews(context.packageName, R.layout.warpclock_widget)
            views.setTextViewText(R.id.appwidget_text, widgetText)
            views.setOnClickPendingIntent(R.id.appwidget_text, getPendingIntent(context))
            // This replaces the widget's whole view with the RemoteViews built above.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        private fun getPendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, WidgetActionReceiver::class.java).setAction(ACTION_SET_WARP_ALARM)
            // The fixed request code 0 and the identical intent make every widget share one
            // PendingIntent, and FLAG_UPDATE_CURRENT updates that PendingIntent in place.
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
