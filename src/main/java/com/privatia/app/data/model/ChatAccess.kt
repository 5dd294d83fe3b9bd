package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * 对话访问资格
 *
 * 聚合资料完整度 + 实名认证状态 + 会员状态 + 免费消息额度
 */
@Serializable
data class ChatAccess(
    val canStartChat: Boolean = false,
    val isProfileComplete: Boolean = false,
    val profileCompleteness: Int = 0,
    val missingFields: List<MissingProfileField> = emptyList(),
    val isRealNameVerified: Boolean = false,
    val realNameStatus: String = "NOT_STARTED",
    val isMember: Boolean = false,
    val freeMessageLimit: Int = 3,
    val freeMessagesUsed: Int = 0,
    val remainingFreeMessages: Int = 0,
    val nextAction: String? = null,
    val ruleText: String = ""
)
