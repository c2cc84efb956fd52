package com.norrotia.app.prefs

/** App-wide theme override. SYSTEM follows the OS; LIGHT/DARK force one. */
enum class ThemeMode(val id: Int) {
    SYSTEM(0), LIGHT(1), DARK(2);

    companion object {
        /**
         * An unrecognized id yields DARK, not SYSTEM, so bad data forces dark.
         */
        fun from(id: Int) = entries.firstOrNull { it.id == id } ?: DARK
    }
}
