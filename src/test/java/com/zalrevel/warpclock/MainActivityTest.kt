/*
 * Checks the main screen's warp-amount controls: what a fresh screen shows, how the six step
 * buttons change and store the amount, and how the amount is held to 1 through 1440 with the
 * buttons at a limit disabled. storeWarpAmount writes straight into the settings DataStore, so a
 * test seeds the amount and then builds an activity that shows it. The widget and alarm tests call
 * it as well.
 */
package com.zalrevel.warpclock

import android.widget.Button
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Stores [amount] as the warp amount, as a button would. */
fun storeWarpAmount(amount: Int) {
    // runBlocking waits for the write to finish, so an activity or job started next reads the new
    // amount.
    runBlocking {
        RuntimeEnvironment.getApplication().settingsStore.updateData {
            it.toBuilder().setWarpAmount(amount).build()
        }
    }
}

// The default test runs first, before any amount is stored in this JVM.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Joins the hours and minutes views into one string such as 8h0m.
     */
    private fun MainActivity.shown() = findViewById<TextView>(R.id.textViewHours).text.toString() +
        findViewById<TextView>(R.id.textViewMinutes).text

    private fun MainActivity.enabled(vararg buttonIds: Int) = buttonIds.map { findViewById<Button>(it).isEnabled }

    @Test
    fun aNewScreenShowsTheDefaultAmount() {
        assertEquals("8h0m", Robolectric.setupActivity(MainActivity::class.java).shown())
    }

    @Test
    fun buttonsStepAndStoreTheAmount() {
        storeWarpAmount(125)
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        // Starting from 125 minutes, shown as 2h5m, each click steps by its button's unit, so each
        // expected text follows from the one before.
        for ((buttonId, shown) in listOf(
            R.id.incrementHoursButton to "3h5m",
            R.id.increment10MinutesButton to "3h15m",
            R.id.increment1MinuteButton to "3h16m",
            R.id.decrement1MinuteButton to "3h15m",
            R.id.decrement10MinutesButton to "3h5m",
            R.id.decrementHoursButton to "2h5m",
            R.id.decrement1MinuteButton to "2h4m"
        )) {
            activity.findViewById<Button>(buttonId).performClick()
            assertEquals(shown, activity.shown())
        }
        // A fresh activity still shows 2h4m, so each click was stored as well as shown.
        assertEquals("2h4m", Robolectric.setupActivity(MainActivity::class.java).shown())
    }

    @Test
    fun clampsTo1Through1440AndDisablesTheButtonsAtTheEnds() {
        val increments = intArrayOf(R.id.incrementHoursButton, R.id.increment10MinutesButton, R.id.increment1MinuteButton)
        val decrements = intArrayOf(R.id.decrementHoursButton, R.id.decrement10MinutesButton, R.id.decrement1MinuteButton)
        // 1430 plus an hour is 1490, which is clamped to 1440 and shown as 24h0m, with all three
        // increment buttons disabled.
        storeWarpAmount(1430)
        val high = Robolectric.setupActivity(MainActivity::class.java)
        high.findViewById<Button>(R.id.incrementHoursButton).performClick()
        assertEquals("24h0m", high.shown())
        assertEquals(listOf(false, false, false, true, true, true), high.enabled(*increments, *decrements))
        // One minute down from the top enables the increment buttons again.
        high.findViewById<Button>(R.id.decrement1MinuteButton).performClick()
        assertEquals("23h59m", high.shown())
        assertEquals(listOf(true, true, true), high.enabled(*increments))

        storeWarpAmount(5)
        val low = Robolectric.setupActivity(MainActivity::class.java)
        // 5 minus 10 is clamped up to 1, which disables the decrement buttons.
        low.findViewById<Button>(R.id.decrement10MinutesButton).performClick()
        assertEquals("0h1m", low.shown())
        assertEquals(listOf(true, true, true, false, false, false), low.enabled(*increments, *decrements))
        low.findViewById<Button>(R.id.increment1MinuteButton).performClick()
        assertEquals("0h2m", low.shown())
        assertEquals(listOf(true, true, true), low.enabled(*decrements))
    }
}
