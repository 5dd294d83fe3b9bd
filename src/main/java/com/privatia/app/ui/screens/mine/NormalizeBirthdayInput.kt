package com.privatia.app.ui.screens.mine

import java.time.LocalDate

/**
 * Reads a birthday typed as year, month and day ("1995-08-18", "1995/8/18", "1995年8月18日" or
 * "19950818") and returns it as yyyy-MM-dd. Returns null when the text is no real calendar date.
 */
internal fun normalizeBirthdayInput(value: String): String? {
    val text = value.trim()
    val match = Regex("""(\d{4})\D+(\d{1,2})\D+(\d{1,2})\D*""").matchEntire(text)
        ?: Regex("""(\d{4})(\d{2})(\d{2})""").matchEntire(text)
        ?: return null
    val (year, month, day) = match.destructured
    return runCatching { LocalDate.of(year.toInt(), month.toInt(), day.toInt()).toString() }.getOrNull()
}
