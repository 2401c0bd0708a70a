/*
 * Turns one broadcast action into queued background work; any other action falls through the when
 * and is ignored.
 */
package com.zalrevel.warpclock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the widget's tap and hands the alarm to AlarmIntentService.
 */
class WidgetActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // The forwarded intent carries only the action, with no extras.
            ACTION_SET_WARP_ALARM -> AlarmIntentService().enqueueWork(context,
                Intent(context, AlarmIntentService::class.java).setAction(ACTION_SET_WARP_ALARM))
        }
    }
}
