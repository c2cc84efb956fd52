/*
 * Shows the current account's note list from the view model's UI state, with a settings action, a
 * new-note button, and pin and delete buttons on each note. Taps go out either as navigation
 * callbacks or as view-model calls, and the list only reflects uiState, so a change appears once
 * the view model publishes new notes. An error in the state is shown once in a snackbar and then
 * cleared.
 */
package com.norrotia.app.ui.notes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrotia.app.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotesScreen(vm: NotesViewModel, onNewNote: () -> Unit, onNoteClick: (String) -> Unit, onSettings: () -> Unit) {
    val state by vm.uiState.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the error. The same message set again after clearing is shown again, and a new
    // message arriving during display cancels the pending one and starts over. clearError runs
    // only after the snackbar is dismissed, because showSnackbar suspends until then.
    LaunchedEffect(state.error) {
        state.error?.let {
            snackbar.showSnackbar(it)
            vm.clearError()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = { IconButton(onClick = onSettings) { Icon(Icons.Rounded.Settings, "Settings") } },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onNewNote) { Icon(Icons.Rounded.Add, "New note") }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            // The empty message waits for loading to finish, so it does not flash before the first
            // fetch returns.
            if (state.notes.isEmpty() && !state.isLoading) {
                Text("No notes yet", Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Items are keyed by id, so a row keeps its state when pinning moves it to another
            // position.
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Pinned first; sortedByDescending is stable, so the backend's order holds within each group.
                items(state.notes.sortedByDescending { it.pinned }, key = { it.id }) { note ->
                    Card(onClick = { onNoteClick(note.id) }, Modifier.fillMaxWidth()) {
                        Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) gives the text the row's spare width, which keeps the two
                            // icon buttons at the end.
                            Column(Modifier.weight(1f).padding(vertical = 12.dp)) {
                                // Blank titles, including whitespace-only ones, show as
                                // 'Untitled'.
                                Text(note.title.ifBlank { "Untitled" }, style = MaterialTheme.typography.titleMedium)
                                Text(
                                    note.content,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            IconButton(onClick = { vm.togglePin(note) }) {
                                // A filled, primary-tinted icon marks a pinned note; its
                                // description 'Unpin' names the action the tap takes, and the
                                // tests look it up by that description.
                                if (note.pinned) {
                                    Icon(Icons.Rounded.PushPin, "Unpin", tint = MaterialTheme.colorScheme.primary)
                                } else {
                                    Icon(Icons.Outlined.PushPin, "Pin")
                                }
                            }
                            // Deletes at once, with no confirmation; a failure comes back through
                            // state.error and the snackbar.
                            IconButton(onClick = { vm.deleteNote(note.id) }) { Icon(Icons.Rounded.Delete, "Delete") }
                        }
                    }
                }
            }
        }
    }
}
