package com.zalrevel.warpclock

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.dataStore

const val LARGE_MINUTE_INCREMENT = 10
/**
 * 60 minutes, used as the hour step.
 */
const val HOUR_INCREMENT = LARGE_MINUTE_INCREMENT * 6

// Maximum allowed value of warpAmount: 1440 minutes (24 hours).
const val WARP_AMOUNT_MAX = 24 * HOUR_INCREMENT

// Minimum allowed value of warpAmount: 1 minute.
const val WARP_AMOUNT_MIN = 1

/**
 * Renaming this points the store at a new file, so previously saved settings would no longer be
 * read.
 */
const val DATASTORE_FILE = "warpclock_settings"

// Provide one DataStore per app
val Context.settingsStore: DataStore<WarpclockSettings> by dataStore(
    fileName = DATASTORE_FILE,
    serializer = WarpclockSettingsSerializer
)
