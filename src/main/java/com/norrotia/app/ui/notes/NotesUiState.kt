/*
 * Immutable snapshot of the notes screen: note list, loading flag, optional error.
 */
package com.norrotia.app.ui.notes

import com.norrotia.app.data.Note

data class NotesUiState(
    val notes: List<Note> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
)
