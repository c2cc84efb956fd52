package com.norrotia.app.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Persisted auth session data. */
private val Context.authStore: DataStore<Preferences> by preferencesDataStore("auth")
