/*
 * Keeps the notes screen state in one StateFlow that only this class writes, and refresh is the
 * only path that loads the list, fetching it in the current sort order inside viewModelScope. Pin
 * and delete edit the in-memory list before the repository call so the screen changes at once. Any
 * repository failure becomes a message in the state that stays until clearError or the next
 * refresh.
 */
package com.norrotia.app.ui.notes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrotia.app.data.Note
import com.norrotia.app.data.NoteRepository
import com.norrotia.app.prefs.SortMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * UI state holder for the notes list. After a create, update or pin change,
 * re-reads the list from the repository.
 */
class NotesViewModel(
    private val repository: NoteRepository = NoteRepository(),
) : ViewModel() {

    /**
     * Private mutable source; uiState is a read-only view of it, so every change goes through
     * update here.
     */
    private val _uiState = MutableStateFlow(NotesUiState())
    val uiState: StateFlow<NotesUiState> = _uiState.asStateFlow()

    /**
     * Sort key passed to fetchNotes; starts as the EDITED mode's order and changes only in
     * setSort.
     */
    private var order = SortMode.EDITED.order

    init {
        refresh()
    }

    fun setSort(newOrder: String) {
        // Skips only when the order is unchanged and notes are already shown, so an empty list is
        // refetched even for the same order.
        if (newOrder == order && _uiState.value.notes.isNotEmpty()) return
        order = newOrder
        refresh()
    }

    fun refresh() {
        // Set before launching so the loading flag and cleared error appear before the fetch
        // finishes.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                // Each call launches its own fetch; if two overlap, whichever finishes last writes
                // the list.
                val notes = repository.fetchNotes(order)
                _uiState.update { it.copy(isLoading = false, notes = notes) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = friendly(e)) }
            }
        }
    }

    fun createNote(title: String, content: String, onDone: () -> Unit) {
        viewModelScope.launch {
            try {
                // Inputs are trimmed, so "  Hi " reaches the repository as "Hi".
                repository.addNote(title.trim(), content.trim())
                // refresh only launches a coroutine, so onDone runs before the reloaded list
                // arrives; it is skipped if addNote throws.
                refresh()
                onDone()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = friendly(e)) }
            }
        }
    }

    fun updateNote(id: String, title: String, content: String, onDone: () -> Unit) {
        viewModelScope.launch {
            try {
                repository.editNote(id, title.trim(), content.trim())
                refresh()
                onDone()
            } catch (e: Exception) {
                _uiState.update { it.copy(error = friendly(e)) }
            }
        }
    }

    /** Optimistic pin toggle: flip locally, then persist; reload on failure. */
    fun togglePin(note: Note) {
        // Taken from the passed note, not the list entry, so a stale note object decides the new
        // value.
        val newPinned = !note.pinned
        _uiState.update { state ->
            state.copy(
                notes = state.notes.map {
                    if (it.id == note.id) it.copy(pinned = newPinned) else it
                }
            )
        }
        viewModelScope.launch {
            try {
                repository.setPinned(note.id, newPinned)
                refresh()
            } catch (e: Exception) {
                refresh() // reload the list from the repository
                // Set after refresh because refresh clears error when it starts; a failing reload
                // can still overwrite this message later.
                _uiState.update { it.copy(error = friendly(e)) }
            }
        }
    }

    /** Optimistic delete: remove locally, then persist; reload on failure. */
    fun deleteNote(id: String) {
        // No refresh follows a successful removal, so the list stays as filtered here.
        _uiState.update { state -> state.copy(notes = state.notes.filterNot { it.id == id }) }
        viewModelScope.launch {
            try {
                repository.removeNote(id)
            } catch (e: Exception) {
                refresh()
                _uiState.update { it.copy(error = friendly(e)) }
            }
        }
    }

    fun clearError() = _uiState.update { it.copy(error = null) }

    /**
     * Searches only the loaded list, so it returns null for a null id or a note not yet fetched.
     */
    fun noteById(id: String?): Note? = _uiState.value.notes.firstOrNull { it.id == id }

    /**
     * Uses the exception message when it has non-whitespace text, otherwise a generic connection
     * hint.
     */
    private fun friendly(e: Exception): String =
        e.message?.takeIf { it.isNotBlank() } ?: "Something went wrong. Check your connection."
}
