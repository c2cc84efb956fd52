/*
 * Renders the editable body of a note from state the caller owns: both text fields read from and
 * write back into the MutableState holders passed in, so edits reach the caller through
 * recomposition. The word count and edited label arrive already computed, and this code only
 * formats them.
 */
package com.norrotia.app.ui.notes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * The body of the note editor: a title field, a faint divider, a word/edited meta row, then the
 * large content area. The [TextFieldColors] is shared between the two fields.
 */
internal class NoteEditContent(
    private val padding: PaddingValues,
    private val titleState: MutableState<String>,
    private val titleStyle: TextStyle,
    private val fieldColors: TextFieldColors,
    private val contentState: MutableState<String>,
    private val bodyStyle: TextStyle,
    private val wordCount: Int,
    private val editedLabel: String?,
) {
    /**
     * The invoke operator lets an instance be called like a composable function, so it must run
     * inside a composition.
     */
    @Composable
    operator fun invoke() {
        // The caller's padding is applied first, then 20.dp is added on each side within it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 20.dp)
        ) {
            // Writing each change back into titleState is what makes typing visible, because the
            // field shows only titleState.value.
            TextField(
                value = titleState.value,
                onValueChange = { titleState.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = titleStyle,
                colors = fieldColors,
                placeholder = { Text("Title", style = titleStyle) }
            )
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp),
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only a count of exactly 1 uses the singular, so 0 gives "0 words" and 5 gives "5
                // words".
                MetaText(if (wordCount == 1) "1 word" else "$wordCount words")
                // With no edited label, the separator is also left out, so the row never ends in a
                // dangling bullet.
                if (editedLabel != null) {
                    MetaText("•")
                    MetaText(editedLabel)
                }
            }
            // weight(1f) lets the content field take all the height left after the title, divider
            // and meta row.
            TextField(
                value = contentState.value,
                onValueChange = { contentState.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                textStyle = bodyStyle,
                colors = fieldColors,
                placeholder = { Text("Start writing…", style = bodyStyle) }
            )
        }
    }
}
