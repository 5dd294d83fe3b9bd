/*
 * Creates the process-wide token store and repository once in onCreate and exposes the application
 * through a static instance.
 */
package com.privatia.app

import android.app.Application
import com.privatia.app.data.api.ApiClient
import com.privatia.app.data.local.TokenStore
import com.privatia.app.data.repository.AppRepository

class PrivaTiaApplication : Application() {

    lateinit var tokenStore: TokenStore
        private set

    lateinit var repository: AppRepository
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        tokenStore = TokenStore(this)
        // One TokenStore instance is handed to both the API client and the repository, so they
        // share its state.
        repository = AppRepository(ApiClient.create(tokenStore), tokenStore)
    }

    companion object {
        lateinit var instance: PrivaTiaApplication
            private set
    }
}
