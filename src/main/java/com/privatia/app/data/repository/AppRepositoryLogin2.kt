package com.privatia.app.data.repository

import com.privatia.app.data.model.ApiEnvelope
import com.privatia.app.data.model.AuthMeResponse

/**
 * File-private; returns the api.me() envelope unchanged, same as fetchRegisterMe.
 */
private suspend fun AppRepository.fetchLoginMe(): ApiEnvelope<AuthMeResponse> = api.me()
