/*
 * Lets the user adjust a stored warp amount in minutes, between 1 and 1440, and shows it as
 * separate hours and minutes. Each button handler goes through modifyWarpAmount, which clamps the
 * new value, writes it to the DataStore and then calls updateViews. updateViews redraws both
 * labels, enables or disables the buttons at the bounds, and broadcasts an update to every placed
 * WarpclockWidget. setAlarm enqueues work for AlarmIntentService with the ACTION_SET_WARP_ALARM
 * action.
 */
package com.zalrevel.warpclock

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

class MainActivity : AppCompatActivity() {

    private lateinit var hoursTextView: TextView
    private lateinit var incrementHoursButton: Button
    private lateinit var decrementHoursButton: Button
    private lateinit var minutesTextView: TextView
    private lateinit var increment10MinutesButton: Button
    private lateinit var increment1MinuteButton: Button
    private lateinit var decrement10MinutesButton: Button
    private lateinit var decrement1MinuteButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        hoursTextView = findViewById(R.id.textViewHours)
        incrementHoursButton = findViewById(R.id.incrementHoursButton)
        decrementHoursButton = findViewById(R.id.decrementHoursButton)
        minutesTextView = findViewById(R.id.textViewMinutes)
        increment10MinutesButton = findViewById(R.id.increment10MinutesButton)
        increment1MinuteButton = findViewById(R.id.increment1MinuteButton)
        decrement10MinutesButton = findViewById(R.id.decrement10MinutesButton)
        decrement1MinuteButton = findViewById(R.id.decrement1MinuteButton)

        // Blocks until the DataStore gives its first value, so the labels and button states match
        // the stored amount before the screen is first drawn.
        val warpclockSettings = runBlocking {
            this@MainActivity.settingsStore.data.first()
        }
        updateViews(warpclockSettings.warpAmount)
    }

    fun setAlarm(view: View) {
        AlarmIntentService().enqueueWork(this, Intent(this, AlarmIntentService::class.java).apply {
            action = ACTION_SET_WARP_ALARM
        })
    }

    /**
     * Each handler takes the clicked View, the shape Android expects for a layout onClick handler;
     * runBlocking waits for the write and the view refresh to finish before returning.
     */
    fun incrementHours(view: View) = runBlocking { modifyWarpAmount(HOUR_INCREMENT) }

    fun decrementHours(view: View) = runBlocking { modifyWarpAmount(-HOUR_INCREMENT) }

    fun increment10Minutes(view: View) = runBlocking { modifyWarpAmount(LARGE_MINUTE_INCREMENT) }

    fun increment1Minute(view: View) = runBlocking { modifyWarpAmount(1) }

    fun decrement10Minutes(view: View) = runBlocking { modifyWarpAmount(-LARGE_MINUTE_INCREMENT) }

    fun decrement1Minute(view: View) = runBlocking { modifyWarpAmount(-1) }

    /**
     * Clamps the sum to WARP_AMOUNT_MIN..WARP_AMOUNT_MAX, for example 1435 + 60 = 1495 becomes
     * 1440 and 5 - 10 = -5 becomes 1.
     */
    private suspend fun modifyWarpAmount(offset: Int) {
        // Set inside the update lambda, so after updateData returns it holds the value that was
        // written.
        var newWarpAmount = 0
        settingsStore.updateData { settings ->
            newWarpAmount = (settings.warpAmount + offset)
                .coerceAtLeast(WARP_AMOUNT_MIN)
                .coerceAtMost(WARP_AMOUNT_MAX)
            settings.toBuilder()
                .setWarpAmount(newWarpAmount)
                .build()
        }
        // Runs only after updateData has returned, so the views show the value that was actually
        // saved.
        updateViews(newWarpAmount)
    }

    private fun updateViews(warpAmount: Int) {
        // Integer division and remainder split the total, for example 125 gives 2h 5m and 1440
        // gives 24h 0m.
        val hours = warpAmount / 60
        val minutes = warpAmount % 60

        val faintTextColor = ContextCompat.getColor(application, R.color.faintText)
        val faintTextSpan = ForegroundColorSpan(faintTextColor)

        val hoursString = String.format("%d", hours)
        val hoursSpannable = SpannableStringBuilder(hoursString).append("h").apply {
            // Colours only the appended unit letter, the last character, from length - 1 to
            // length.
            setSpan(faintTextSpan, length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        val minutesString = String.format("%d", minutes)
        val minutesSpannable = SpannableStringBuilder(minutesString).append("m").apply {
            setSpan(faintTextSpan, length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        hoursTextView.text = hoursSpannable
        minutesTextView.text = minutesSpannable

        (warpAmount < WARP_AMOUNT_MAX).let { canIncrement ->
            incrementHoursButton.isEnabled = canIncrement
            // Stays enabled below the maximum even when a step would overshoot; at 1435 the hour
            // button still works, and modifyWarpAmount clamps the result to 1440.
            increment10MinutesButton.isEnabled = canIncrement
            increment1MinuteButton.isEnabled = canIncrement
        }

        (warpAmount > WARP_AMOUNT_MIN).let { canDecrement ->
            decrementHoursButton.isEnabled = canDecrement
            // At 5 the ten-minute decrement stays enabled, and the result is clamped to 1.
            decrement10MinutesButton.isEnabled = canDecrement
            decrement1MinuteButton.isEnabled = canDecrement
        }

        // Ask all placed widgets to redraw with the new warp amount
        val widgetIds = AppWidgetManager.getInstance(application)
            .getAppWidgetIds(ComponentName(application, WarpclockWidget::class.java))
        // The explicit component sends the broadcast only to WarpclockWidget, and it carries every
        // id that AppWidgetManager lists for that provider.
        Intent(this, WarpclockWidget::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
        }.also { sendBroadcast(it) }
    }

}

const val LARGE_MINUTE_INCREMENT = 10
/**
 * 60 minutes, so the maximum works out to 24 × 60 = 1440.
 */
const val HOUR_INCREMENT = LARGE_MINUTE_INCREMENT * 6

// Maximum allowed value of warpAmount: 1440 minutes (24 hours).
const val WARP_AMOUNT_MAX = 24 * HOUR_INCREMENT

// Minimum allowed value of warpAmount: 1 minute.
const val WARP_AMOUNT_MIN = 1

/**
 * Renaming this value would make DataStore read a different file, so settings saved earlier would
 * no longer be found.
 */
const val DATASTORE_FILE = "warpclock_settings"

// Provide one DataStore per app
val Context.settingsStore: DataStore<WarpclockSettings> by dataStore(
    fileName = DATASTORE_FILE,
    serializer = WarpclockSettingsSerializer
)
