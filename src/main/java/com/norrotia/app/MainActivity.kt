/*
 * Builds the app's single activity: it reads the auth state from an AuthViewModel and the theme
 * and sort choices from AppPreferences, and hands them all to the navigation graph. The preference
 * flows drive recomposition. The change callbacks write back through the same AppPreferences in a
 * coroutine scope tied to the composition, so a new choice reaches the UI through the flow and not
 * directly. While the view model reports that it is still checking the session, only a spinner is
 * shown.
 */
package com.norrotia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norrotia.app.prefs.AppPreferences
import com.norrotia.app.prefs.SortMode
import com.norrotia.app.prefs.ThemeMode
import com.norrotia.app.ui.auth.AuthViewModel
import com.norrotia.app.ui.navigation.NorrotiaNavGraph
import com.norrotia.app.ui.theme.NorrotiaTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built on the application context rather than the activity, once for each activity
        // instance.
        val prefs = AppPreferences(applicationContext)
        setContent {
            val authViewModel: AuthViewModel = viewModel()
            val auth by authViewModel.state.collectAsStateWithLifecycle()
            // DARK and EDITED are shown until each flow first emits; they are the same fallbacks
            // the tests expect for unknown stored values.
            val themeMode by prefs.themeModeFlow.collectAsStateWithLifecycle(ThemeMode.DARK)
            val sortMode by prefs.sortModeFlow.collectAsStateWithLifecycle(SortMode.EDITED)
            val scope = rememberCoroutineScope()
            // SYSTEM follows the device setting and is read again when the configuration changes
            // during composition.
            val dark = when (themeMode) {
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
            }
            NorrotiaTheme(darkTheme = dark) {
                Surface(Modifier.fillMaxSize()) {
                    // No screen, and so no notes request, before a session exists.
                    if (auth.checking) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                    } else {
                        NorrotiaNavGraph(
                            themeMode = themeMode,
                            onThemeModeChange = { scope.launch { prefs.setThemeMode(it) } },
                            sortMode = sortMode,
                            onSortModeChange = { scope.launch { prefs.setSortMode(it) } },
                            email = auth.email,
                            isGuest = auth.isGuest,
                            signingIn = auth.signingIn,
                            authError = auth.error,
                            onSignInGoogle = authViewModel::signIn,
                            onSignOut = authViewModel::signOut,
                            onAuthErrorShown = authViewModel::clearError,
                        )
                    }
                }
            }
        }
    }
}
