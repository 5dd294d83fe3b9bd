package com.privatia.app.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** 会员套餐。 */
@Serializable
data class MembershipPlan(
    val id: String = "",
    val name: String = "",
    val tier: String? = null,
    val period: String? = null,
    val price: JsonElement? = null,
    val listPrice: JsonElement? = null,
    val originalPrice: JsonElement? = null,
    val description: String? = null,
    val isActive: Boolean? = true,
    val sortOrder: Int? = 0,
    val memberCategory: String = "GENERAL",
    val eligible: Boolean = true,
    val eligibilityReason: String? = null,
    val isPromotionalFree: Boolean = false,
    val promotionEndsAt: String? = null,
    val offlinePaymentInstructions: String? = null,
    val workVerified: Boolean = false,
    val realNameVerified: Boolean = false,
)
