/*
 * Builds the app's navigation host, which starts on the notes list and holds the new-note, edit
 * and settings destinations. One NotesViewModel is shared by all of them. Theme, sort and sign-in
 * state arrive as parameters and are passed on to settings with their callbacks, so this
 * composable only forwards them. A sort change pushes its order into the view model, and a change
 * of email or guest status reloads the notes.
 */
package com.norrotia.app.ui.navigation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.norrotia.app.prefs.SortMode
import com.norrotia.app.prefs.ThemeMode
import com.norrotia.app.ui.notes.NoteEditScreen
import com.norrotia.app.ui.notes.NotesScreen
import com.norrotia.app.ui.notes.NotesViewModel
import com.norrotia.app.ui.settings.SettingsScreen

@Composable
fun NorrotiaNavGraph(
    themeMode: ThemeMode,
    onThemeModeChange: (ThemeMode) -> Unit,
    sortMode: SortMode,
    onSortModeChange: (SortMode) -> Unit,
    email: String?,
    isGuest: Boolean,
    signingIn: Boolean,
    authError: String?,
    onSignInGoogle: (Context) -> Unit,
    onSignOut: () -> Unit,
    onAuthErrorShown: () -> Unit
) {
    val navController = rememberNavController()
    // Created outside the NavHost, so every destination gets this same instance, and changes made
    // on an edit screen show up in the list.
    val notesViewModel: NotesViewModel = viewModel()
    val notesState by notesViewModel.uiState.collectAsStateWithLifecycle()

    // Runs on first composition and again whenever sortMode changes, so the initial sort is
    // applied before any user action.
    LaunchedEffect(sortMode) { notesViewModel.setSort(sortMode.order) }
    // A sign-in or sign-out changes whose notes the list shows.
    LaunchedEffect(email, isGuest) { notesViewModel.refresh() }

    NavHost(navController = navController, startDestination = Routes.NOTES) {
        composable(Routes.NOTES) {
            NotesScreen(
                vm = notesViewModel,
                onNewNote = { navController.navigate(Routes.NEW) },
                onNoteClick = { id -> navController.navigate("${Routes.EDIT}/$id") },
                onSettings = { navController.navigate(Routes.SETTINGS) }
            )
        }
        composable(Routes.NEW) {
            // Passes no id here, while the edit route below passes the id taken from its path.
            NoteEditScreen(vm = notesViewModel, noteId = null, onBack = { navController.popBackStack() })
        }
        composable(
            route = "${Routes.EDIT}/{noteId}",
            arguments = listOf(navArgument("noteId") { type = NavType.StringType })
        ) { backStackEntry ->
            val noteId = backStackEntry.arguments?.getString("noteId")
            NoteEditScreen(vm = notesViewModel, noteId = noteId, onBack = { navController.popBackStack() })
        }
        composable(Routes.SETTINGS) {
            SettingsScreen(
                themeMode = themeMode,
                onThemeModeChange = onThemeModeChange,
                sortMode = sortMode,
                onSortModeChange = onSortModeChange,
                noteCount = notesState.notes.size,
                email = email,
                isGuest = isGuest,
                signingIn = signingIn,
                authError = authError,
                onSignInGoogle = onSignInGoogle,
                onSignOut = onSignOut,
                onAuthErrorShown = onAuthErrorShown,
                onBack = { navController.popBackStack() }
            )
        }
    }
}
