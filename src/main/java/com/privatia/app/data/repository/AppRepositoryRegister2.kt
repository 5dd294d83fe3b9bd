package com.privatia.app.data.repository

import com.privatia.app.data.model.ApiEnvelope
import com.privatia.app.data.model.AuthMeResponse

/**
 * File-private; returns the api.me() envelope unchanged, same as fetchLoginMe.
 */
private suspend fun AppRepository.fetchRegisterMe(): ApiEnvelope<AuthMeResponse> = api.me()
