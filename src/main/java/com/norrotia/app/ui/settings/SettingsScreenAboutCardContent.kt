/*
 * Renders the body of the about card inside a column: a row that opens the privacy dialog, a
 * credit line with a version label, and a tappable website line that launches a view intent. The
 * privacy flag is a MutableState owned by the caller. This class only ever sets it to true, so
 * hiding the dialog again is up to whoever reads that state. The stored context is used only to
 * start the website activity.
 */
package com.norrotia.app.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PrivacyTip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SettingsScreenAboutCardContent(
    private val context: Context,
    private val showPrivacy: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Setting the flag to true while it is already true changes nothing, so repeated taps do
        // not stack dialogs.
        ClickableRow(icon = Icons.Rounded.PrivacyTip, title = "Privacy Policy") { showPrivacy.value = true }
        Spacer(Modifier.height(4.dp))
        Row(
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                "App by Jordan",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text("v1.0", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The label drops the scheme prefix so it reads as a bare host, while the click handler
        // still opens the full address with its scheme.
        Text(
            "https://jordanlee.example".removePrefix("https://"),
            modifier = Modifier
                .fillMaxWidth()
                .clickable { openWebsite(context) }
                .padding(vertical = 6.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.primary,
        )
    }

    private fun openWebsite(context: Context) {
        // runCatching swallows any exception from startActivity, such as ActivityNotFoundException
        // when no app handles ACTION_VIEW, so the tap does nothing instead of crashing the screen.
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://jordanlee.example")))
        }
    }
}
