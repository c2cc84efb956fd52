/*
 * Renders the sort card as a header, one filter chip per SortMode entry, and a line with the note
 * count. The class holds no state of its own. The highlighted chip comes from sortMode, and a
 * click only reports the chosen mode through onSortModeChange. The highlight therefore moves only
 * after the caller passes a new sortMode back in.
 */
package com.norrotia.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Sort
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norrotia.app.prefs.SortMode

internal class SettingsScreenSortCardContent(
    private val notesCount: Int,
    private val sortMode: SortMode,
    private val onSortModeChange: (SortMode) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        CardHeader(icon = Icons.Rounded.Sort, text = "Sort by")
        Spacer(Modifier.height(12.dp))
        // One filter chip per sort mode, laid out in a single row.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips follow the enum's declaration order, so a new SortMode entry gets its own chip
            // without any change here.
            SortMode.entries.forEach { mode ->
                FilterChip(
                    selected = sortMode == mode,
                    onClick = { onSortModeChange(mode) },
                    label = { SortModeChipLabel(mode) },
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // Only a count of exactly 1 uses the singular form: 0 gives "You have 0 notes" and 5 gives
        // "You have 5 notes".
        Text(
            text = if (notesCount == 1) "You have 1 note" else "You have $notesCount notes",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
