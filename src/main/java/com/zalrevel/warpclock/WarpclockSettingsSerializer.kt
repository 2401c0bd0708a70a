/*
 * Converts the warp clock settings to and from protobuf bytes for DataStore. It supplies a default
 * that uses DEFAULT_WARP_MINUTES as the warp amount when nothing is stored yet.
 */
package com.zalrevel.warpclock

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer

import com.google.protobuf.InvalidProtocolBufferException

import java.io.InputStream
import java.io.OutputStream

object WarpclockSettingsSerializer : Serializer<WarpclockSettings> {
    override val defaultValue: WarpclockSettings = WarpclockSettings
        .newBuilder()
        .setWarpAmount(DEFAULT_WARP_MINUTES)
        .build()

    override suspend fun readFrom(input: InputStream): WarpclockSettings {
        try {
            return WarpclockSettings.parseFrom(input)
        } catch (exception: InvalidProtocolBufferException) {
            // Wrapping the parse error in CorruptionException lets DataStore apply its corruption
            // handling instead of failing with a raw protobuf exception.
            throw CorruptionException("Cannot read proto.", exception)
        }
    }

    override suspend fun writeTo(t: WarpclockSettings, output: OutputStream) = t.writeTo(output)
}

/**
 * 480 minutes, or 8 hours.
 */
const val DEFAULT_WARP_MINUTES = 8 * HOUR_INCREMENT
