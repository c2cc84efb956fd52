/*
 * Renders the settings page from the values and callbacks passed in. Its only state of its own is
 * the scroll position, the snackbar and whether the privacy dialog is open. Theme and sort choices
 * go straight back through their callbacks. The account card switches between a guest sign-in
 * button and a signed-in email with sign-out, and the sort and about cards take their bodies from
 * separate content holders. An auth error passed in is shown once in a snackbar and then reported
 * through onAuthErrorShown, so the caller can clear it.
 */
package com.norrotia.app.ui.settings

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.norrotia.app.prefs.SortMode
import com.norrotia.app.prefs.ThemeMode

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    themeMode: ThemeMode,
    onThemeModeChange: (ThemeMode) -> Unit,
    sortMode: SortMode,
    onSortModeChange: (SortMode) -> Unit,
    noteCount: Int,
    email: String?,
    isGuest: Boolean,
    signingIn: Boolean,
    authError: String?,
    onSignInGoogle: (Context) -> Unit,
    onSignOut: () -> Unit,
    onAuthErrorShown: () -> Unit,
    onBack: () -> Unit,
) {
    // Captured here because Google sign-in needs an Activity context; inside an activity's
    // setContent this context is that activity.
    val context = LocalContext.current
    val showPrivacy = remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the message. showSnackbar suspends until the snackbar is dismissed, and only then
    // is the error handed back; a different message arriving meanwhile restarts the effect.
    LaunchedEffect(authError) {
        authError?.let {
            snackbar.showSnackbar(it)
            onAuthErrorShown()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") } },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SettingsCard {
                CardHeader(icon = Icons.Rounded.Palette, text = "Theme")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip for each ThemeMode entry, labelled from the enum name, so SYSTEM
                    // becomes 'System'; a new entry gets a chip automatically.
                    ThemeMode.entries.forEach { mode ->
                        FilterChip(
                            selected = themeMode == mode,
                            onClick = { onThemeModeChange(mode) },
                            label = { Text(mode.name.lowercase().replaceFirstChar { it.uppercase() }) },
                        )
                    }
                }
            }
            // The note count, the current sort mode and its callback go to the sort card's content
            // holder, whose Content runs in the card's column scope.
            SettingsCard { with(SettingsScreenSortCardContent(noteCount, sortMode, onSortModeChange)) { Content() } }
            SettingsCard {
                CardHeader(icon = Icons.Rounded.AccountCircle, text = "Account")
                if (isGuest) {
                    Text("You're a guest. Sign in to keep your notes with your Google account.")
                    // Disabled while a sign-in is running, so a second picker cannot be started;
                    // the spinner replaces the label meanwhile.
                    Button(onClick = { onSignInGoogle(context) }, enabled = !signingIn) {
                        if (signingIn) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        else Text("Sign in with Google")
                    }
                } else {
                    // A signed-in user without a usable email sees a generic line.
                    Text(email ?: "Signed in")
                    OutlinedButton(onClick = onSignOut) { Text("Sign out") }
                }
            }
            SettingsCard {
                CardHeader(icon = Icons.Rounded.Info, text = "About")
                // The holder gets showPrivacy, so a row inside it can open the dialog below.
                with(SettingsScreenAboutCardContent(context, showPrivacy)) { Content() }
            }
        }
    }
    // The dialog sits outside the Scaffold and stays open while showPrivacy is true; both an
    // outside tap and Close set it back to false.
    if (showPrivacy.value) {
        AlertDialog(
            onDismissRequest = { showPrivacy.value = false },
            confirmButton = { TextButton(onClick = { showPrivacy.value = false }) { Text("Close") } },
            title = { Text("Privacy Policy") },
            text = {
                Text(
                    "Your notes and your account's email are stored on our backend only to keep your notes " +
                        "in sync. They are not shared or sold. Signing out removes the session from this device."
                )
            },
        )
    }
}

@Composable
private fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    // Every settings card spans the width, with 16dp inner padding and 8dp between its children.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

@Composable
internal fun CardHeader(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A null content description marks the icon as decorative, since the text beside it names
        // the card.
        Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(8.dp))
        Text(text, style = MaterialTheme.typography.titleMedium)
    }
}

@Composable
internal fun SortModeChipLabel(mode: SortMode) {
    // The when covers every SortMode without an else, so adding a mode fails to compile until it
    // gets a label here.
    Text(
        when (mode) {
            SortMode.EDITED -> "Edited"
            SortMode.CREATED -> "Created"
            SortMode.TITLE -> "Title"
        }
    )
}

@Composable
internal fun ClickableRow(icon: ImageVector, title: String, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row responds to taps, not just its
    // content.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(12.dp))
        Text(title, style = MaterialTheme.typography.bodyLarge)
    }
}
