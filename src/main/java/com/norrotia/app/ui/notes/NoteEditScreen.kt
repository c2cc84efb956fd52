/*
 * Renders the editor for one note, or an empty editor when noteId is null, and keeps the typed
 * title and body in local state until Save. Saving with both fields blank just goes back, a null
 * id creates a note and any other id updates one; the view model is handed onBack to call after
 * its write. The Scaffold's content passes everything to NoteEditContent, including a live word
 * count and an 'Edited' label.
 */
package com.norrotia.app.ui.notes

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoteEditScreen(vm: NotesViewModel, noteId: String?, onBack: () -> Unit) {
    // Looked up once per noteId from the view model; the two fields below take their starting text
    // from it only on first composition.
    val note = remember(noteId) { vm.noteById(noteId) }
    val title = remember { mutableStateOf(note?.title.orEmpty()) }
    val content = remember { mutableStateOf(note?.content.orEmpty()) }
    // A missing or unparsable updatedAt gives no label; otherwise the instant is shown in the
    // device zone, so 14:05 at offset +00:00 reads 16:05 in a +02:00 zone.
    val edited = note?.updatedAt?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }?.let {
        "Edited " + it.atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MMM d, HH:mm"))
    }
    val save = {
        when {
            title.value.isBlank() && content.value.isBlank() -> onBack()
            noteId == null -> vm.createNote(title.value, content.value, onBack)
            else -> vm.updateNote(noteId, title.value, content.value, onBack)
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (noteId == null) "New note" else "Edit note") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") } },
                actions = { IconButton(onClick = save) { Icon(Icons.Rounded.Check, "Save") } },
            )
        },
    ) { padding ->
        val clear = Color.Transparent
        // The word count splits on runs of whitespace and drops empty pieces, so ' one  two '
        // counts 2 and an empty body counts 0.
        NoteEditContent(
            padding = padding,
            titleState = title,
            titleStyle = MaterialTheme.typography.headlineSmall,
            fieldColors = TextFieldDefaults.colors(
                focusedContainerColor = clear,
                unfocusedContainerColor = clear,
                focusedIndicatorColor = clear,
                unfocusedIndicatorColor = clear,
            ),
            contentState = content,
            bodyStyle = MaterialTheme.typography.bodyLarge,
            wordCount = content.value.split(Regex("\\s+")).count { it.isNotEmpty() },
            editedLabel = edited,
        )()
    }
}

/** A small faint label of the editor's meta row. */
@Composable
internal fun MetaText(text: String) {
    Text(text, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
