/*
 * Defines four string constants used as screen route identifiers.
 */
package com.norrotia.app.ui.navigation

/** Navigation route names. */
object Routes {
    const val NOTES = "notes"
    const val EDIT = "note_edit"
    const val NEW = "note_new"
    const val SETTINGS = "settings"
}
