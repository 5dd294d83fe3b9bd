package com.privatia.app.data.model

import kotlinx.serialization.Serializable

// Helper data class for stats
@Serializable
data class MyStats(
    val likesReceived: Int = 0,
    val likesSent: Int = 0,
    val visitors: Int = 0,
    val matches: Int = 0,
    val activities: Int = 0
)
