package com.zalrevel.warpclock

/**
 * 60 / 2 * 16 = 480 minutes, or 8 hours.
 */
const val DEFAULT_WARP_MINUTES = HOUR_INCREMENT / 2 * 16
