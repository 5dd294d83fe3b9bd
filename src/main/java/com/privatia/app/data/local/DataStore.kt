package com.privatia.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** 会话所用的 DataStore，整个进程共用一个实例。 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "privatia_session")
