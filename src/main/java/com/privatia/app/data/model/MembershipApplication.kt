/*
 * Serializable membership application; missing fields decode as an empty id, PENDING status and no
 * plan.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MembershipApplication(
    val id: String = "",
    val status: String = "PENDING",
    val plan: MembershipPlan? = null
)
