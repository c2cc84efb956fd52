package com.norrotia.app.prefs

/** How the note list is ordered. */
enum class SortMode(val id: Int, val order: String) {
    EDITED(0, "updated_at.desc"),
    CREATED(1, "created_at.desc"),
    TITLE(2, "title.asc");

    companion object {
        /**
         * Unknown or stale stored ids fall back to EDITED instead of failing.
         */
        fun from(id: Int) = entries.firstOrNull { it.id == id } ?: EDITED
    }
}
