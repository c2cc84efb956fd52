/*
 * Exposes the saved theme and sort modes as flows over one DataStore file and writes them back by
 * numeric id; both flows map the same data, so any edit makes each re-emit.
 */
package com.norrotia.app.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Persisted UI preferences. */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore("settings")

/**
 * Persists UI preferences (theme mode, sort mode) in DataStore.
 */
class AppPreferences(private val context: Context) {

    private val themeModeKey = intPreferencesKey("theme_mode")
    private val sortModeKey = intPreferencesKey("sort_mode")

    // Falls back to DARK's id when the key was never written.
    val themeModeFlow: Flow<ThemeMode> = context.dataStore.data.map { prefs ->
        ThemeMode.from(prefs[themeModeKey] ?: ThemeMode.DARK.id)
    }

    // Falls back to EDITED's id when no sort mode is stored.
    val sortModeFlow: Flow<SortMode> = context.dataStore.data.map { prefs ->
        SortMode.from(prefs[sortModeKey] ?: SortMode.EDITED.id)
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        // Only the id is persisted, so mode ids must stay stable for saved values to read back as
        // the same mode.
        context.dataStore.edit { it[themeModeKey] = mode.id }
    }

    suspend fun setSortMode(mode: SortMode) {
        context.dataStore.edit { it[sortModeKey] = mode.id }
    }
}
