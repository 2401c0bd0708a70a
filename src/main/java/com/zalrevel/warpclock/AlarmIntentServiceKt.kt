package com.zalrevel.warpclock

const val ACTION_SET_WARP_ALARM = "com.zalrevel.warpclock.action.SET_WARP_ALARM"

/**
 * For example, (1, 30) gives "1 hour and 30 minutes". When both are zero it returns an empty
 * string.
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
