/*
 * Checks that WarpclockSettingsSerializer writes the warp amount to a byte stream and reads the
 * same amount back, and that bytes that do not parse as settings make readFrom throw
 * CorruptionException, which DataStore treats as unreadable data.
 */
package com.zalrevel.warpclock

import androidx.datastore.core.CorruptionException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class WarpclockSettingsSerializerTest {
    @Test
    fun readsBackWhatItWrote() {
        val output = ByteArrayOutputStream()
        runBlocking {
            WarpclockSettingsSerializer.writeTo(WarpclockSettings.newBuilder().setWarpAmount(95).build(), output)
            assertEquals(95, WarpclockSettingsSerializer.readFrom(ByteArrayInputStream(output.toByteArray())).warpAmount)
        }
    }

    @Test(expected = CorruptionException::class)
    fun bytesThatAreNoSettingsAreCorrupt() {
        runBlocking { WarpclockSettingsSerializer.readFrom(ByteArrayInputStream(byteArrayOf(0x0f, 0x7f))) }
    }
}
