/*
 * Passes each call to the remote API through unwrap, which yields the model type each method
 * returns, and keeps the locally stored session in step with the authentication calls.
 * Registration and login save the new tokens first, then fetch the current user and save the
 * session again with the server's phone, id and nickname. Logout, password change and logout-all
 * clear the token store: logout clears it even when the server call fails, and the other two clear
 * it only after their call returns. Several methods trim, upper-case or drop blank input before
 * building requests, and the recommendation feed is filtered on the client.
 */
package com.privatia.app.data.repository

import com.privatia.app.data.api.ApiException
import com.privatia.app.data.api.PrivaTiaApi
import com.privatia.app.data.api.unwrap
import com.privatia.app.data.local.TokenStore
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.ActivityRegistrationItem
import com.privatia.app.data.model.ActivityRegistrationResponse
import com.privatia.app.data.model.AuthMeResponse
import com.privatia.app.data.model.BlockedUserItem
import com.privatia.app.data.model.ChangePasswordRequest
import com.privatia.app.data.model.ChatAccess
import com.privatia.app.data.model.ChatMessageItem
import com.privatia.app.data.model.ClaimReferralRequest
import com.privatia.app.data.model.ConversationItem
import com.privatia.app.data.model.CreateLikeRequest
import com.privatia.app.data.model.DirectConversationResponse
import com.privatia.app.data.model.GreetingRequest
import com.privatia.app.data.model.GreetingResponse
import com.privatia.app.data.model.LikeResponse
import com.privatia.app.data.model.MatchItem
import com.privatia.app.data.model.MembershipApplication
import com.privatia.app.data.model.MembershipApplicationRequest
import com.privatia.app.data.model.MembershipPlan
import com.privatia.app.data.model.MembershipStatus
import com.privatia.app.data.model.MessagesResponse
import com.privatia.app.data.model.MyStats
import com.privatia.app.data.model.NotificationPage
import com.privatia.app.data.model.NotificationSummary
import com.privatia.app.data.model.PasswordLoginRequest
import com.privatia.app.data.model.ProfileReadiness
import com.privatia.app.data.model.RecommendationResponse
import com.privatia.app.data.model.ReferralDashboard
import com.privatia.app.data.model.RegisterRequest
import com.privatia.app.data.model.RemoteProfileDto
import com.privatia.app.data.model.SecurityOverview
import com.privatia.app.data.model.SendMessageRequest
import com.privatia.app.data.model.SentLikeItem
import com.privatia.app.data.model.TwoElementIdentityRequest
import com.privatia.app.data.model.UpdateProfileRequest
import com.privatia.app.data.model.UserPhotoDto
import com.privatia.app.data.model.UserPreferences
import com.privatia.app.data.model.UserProfileDto
import com.privatia.app.data.model.VerificationSummary
import com.privatia.app.data.model.VisitorItem
import kotlinx.serialization.json.JsonElement
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds no mutable state of its own; the session lives in tokenStore, which only the auth, logout
 * and password methods write to or clear.
 */
class AppRepository(
    private val api: PrivaTiaApi,
    private val tokenStore: TokenStore
) {
    /**
     * Produces the same two-step session save as login, adding an optional invite code to the
     * request.
     */
    suspend fun register(phone: String, password: String, gender: String, inviteCode: String? = null): AuthMeResponse {
        val cleanPhone = normalizePhone(phone)
        val response = unwrap {
            // The invite code is trimmed and upper-cased, and a blank code becomes null so no
            // empty code is sent, e.g. " ab12 " gives "AB12" and "   " gives null.
            val cleanInviteCode = inviteCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
            api.register(RegisterRequest(cleanPhone, password, gender = gender, inviteCode = cleanInviteCode))
        }
        // Tokens are stored before the me() request. If me() throws, this first session stays
        // stored, with the phone taken from the input and a userId that may be null.
        tokenStore.saveSession(
            accessToken = response.accessToken,
            refreshToken = response.refreshToken,
            phone = cleanPhone,
            userId = response.user?.id
        )
        // The second save keeps the same tokens but replaces the phone with the server's value and
        // adds the id and nickname from the fetched profile.
        return unwrap { api.me() }.also {
            tokenStore.saveSession(
                accessToken = response.accessToken,
                refreshToken = response.refreshToken,
                phone = it.phone,
                userId = it.id,
                nickname = it.profile?.nickname
            )
        }
    }

    /**
     * Same sequence as register: normalize the phone, save the tokens, then call me() and save the
     * session again with server-side details.
     */
    suspend fun login(phone: String, password: String): AuthMeResponse {
        val cleanPhone = normalizePhone(phone)
        val response = unwrap { api.passwordLogin(PasswordLoginRequest(cleanPhone, password)) }
        tokenStore.saveSession(
            accessToken = response.accessToken,
            refreshToken = response.refreshToken,
            phone = cleanPhone,
            userId = response.user?.id
        )
        return unwrap { api.me() }.also {
            tokenStore.saveSession(
                accessToken = response.accessToken,
                refreshToken = response.refreshToken,
                phone = it.phone,
                userId = it.id,
                nickname = it.profile?.nickname
            )
        }
    }

    suspend fun me(): AuthMeResponse = unwrap { api.me() }

    suspend fun logout() {
        // Any failure of the server logout is swallowed so that the local session is still cleared
        // below.
        try {
            api.logout()
        } catch (e: Exception) {
        }
        tokenStore.clear()
    }

    suspend fun preferences(): UserPreferences = unwrap { api.preferences() }

    suspend fun updatePreferences(preferences: UserPreferences): UserPreferences = unwrap { api.updatePreferences(preferences) }

    suspend fun securityOverview(): SecurityOverview = unwrap { api.securityOverview() }

    suspend fun blockedUsers(): List<BlockedUserItem> = unwrap { api.blockedUsers() }.items

    suspend fun unblockUser(userId: String): Map<String, Boolean> = unwrap { api.unblock(userId) }

    /**
     * The stored session is cleared only if the password change returns. If unwrap throws, the
     * current tokens are kept. After success the caller must sign in again.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String) {
        unwrap { api.changePassword(ChangePasswordRequest(currentPassword, newPassword)) }
        tokenStore.clear()
    }

    /**
     * As with changePassword, the local session is cleared only after the server call returns.
     */
    suspend fun logoutAll() {
        unwrap { api.logoutAll() }
        tokenStore.clear()
    }

    // Hides the system administrator account and profiles without a valid age
    suspend fun recommendationPage(mode: String = "recommend"): RecommendationResponse = unwrap { api.dailyRecommendations(mode) }.let { response ->
        response.copy(items = response.items.filterNot { it.nickname == "系统管理员" || (it.age ?: 0) <= 0 })
    }

    /**
     * Returns the same filtered list as recommendationPage, so a profile whose age is null counts
     * as age 0 and is dropped here too.
     */
    suspend fun recommendations(mode: String = "recommend"): List<RemoteProfileDto> = recommendationPage(mode).items

    suspend fun profile(userId: String): RemoteProfileDto = unwrap { api.profile(userId) }

    suspend fun visitors(): List<VisitorItem> = unwrap { api.visitors() }.items

    suspend fun sentLikes(): List<SentLikeItem> = unwrap { api.sentLikes() }.items

    suspend fun matches(): List<MatchItem> = unwrap { api.matches() }.items

    /**
     * Any exception, including one already thrown by unwrap, is rethrown as an ApiException that
     * carries only its message, or a fixed fallback text when the message is null.
     */
    suspend fun membershipPlans(): List<MembershipPlan> = try {
        unwrap { api.membershipPlans() }
    } catch (e: Exception) {
        throw ApiException(e.message ?: "加载套餐失败")
    }

    suspend fun likeUser(userId: String): LikeResponse = unwrap { api.createLike(CreateLikeRequest(userId)) }

    suspend fun removeLike(userId: String): Map<String, Boolean> = unwrap { api.removeLike(userId) }

    suspend fun membershipStatus(): MembershipStatus = unwrap { api.membershipStatus() }

    /**
     * A payment note that is blank after trimming is sent as null.
     */
    suspend fun submitMembershipApplication(planId: String, paymentNote: String? = null): MembershipApplication =
        unwrap { api.submitMembershipApplication(MembershipApplicationRequest(planId, paymentNote?.trim()?.takeIf { it.isNotEmpty() })) }

    suspend fun conversations(): List<ConversationItem> = unwrap { api.conversations() }.items

    suspend fun chatAccess(): ChatAccess = unwrap { api.chatAccess() }

    /**
     * Shares the endpoint with messagePage but keeps only the items, dropping the rest of the page
     * response.
     */
    suspend fun messages(conversationId: String): List<ChatMessageItem> = unwrap { api.messages(conversationId) }.items

    suspend fun messagePage(conversationId: String): MessagesResponse = unwrap { api.messages(conversationId) }

    /**
     * The content is sent exactly as given, with no trimming or blank check here.
     */
    suspend fun sendMessage(conversationId: String, content: String): ChatMessageItem =
        unwrap { api.sendMessage(conversationId, SendMessageRequest(content = content)) }

    /**
     * The unwrapped result is discarded; the call matters only for its success or its exception.
     */
    suspend fun markConversationRead(conversationId: String) {
        unwrap { api.markConversationRead(conversationId) }
    }

    /**
     * greeting and openDirect both send a GreetingRequest holding only the target user id, but
     * they call different endpoints.
     */
    suspend fun greeting(toUserId: String): GreetingResponse = unwrap { api.greeting(GreetingRequest(toUserId)) }

    suspend fun openDirect(toUserId: String): DirectConversationResponse = unwrap { api.openDirect(GreetingRequest(toUserId)) }

    /**
     * Builds an UpdateProfileRequest that names only gender and returns the profile the server
     * sends back.
     */
    suspend fun updateGender(gender: String): UserProfileDto = unwrap { api.updateMyProfile(UpdateProfileRequest(gender = gender)) }

    suspend fun updateProfile(request: UpdateProfileRequest): UserProfileDto = unwrap { api.updateMyProfile(request) }

    suspend fun profileReadiness(): ProfileReadiness = unwrap { api.profileReadiness() }

    suspend fun verificationSummary(): VerificationSummary = unwrap { api.verificationSummary() }

    /**
     * The file is sent under the multipart field name "photo".
     */
    suspend fun uploadPhoto(file: UploadFile): UserPhotoDto = unwrap { api.uploadPhoto(file.part("photo")) }

    suspend fun submitIdentityVerification(
        fullName: String,
        idNumber: String,
        idCardFront: UploadFile,
        idCardBack: UploadFile?,
        workCard: UploadFile?,
        company: String?,
        occupation: String?
    ): VerificationSummary = unwrap {
        // Text fields go as text/plain parts, and the name and id number are trimmed first.
        val nameBody = fullName.trim().toRequestBody("text/plain".toMediaType())
        val idNumberBody = idNumber.trim().toRequestBody("text/plain".toMediaType())
        // Company and occupation that are null or blank after trimming become null parts, so they
        // are left out of the request.
        val companyBody = company?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaType())
        val occupationBody = occupation?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody("text/plain".toMediaType())
        // Arguments follow the API's parameter order: the four text parts, then the front image,
        // then the optional back and work card images, which are null when not supplied.
        api.submitIdentityVerification(
            nameBody,
            idNumberBody,
            companyBody,
            occupationBody,
            idCardFront.part("idCardFront"),
            idCardBack?.part("idCardBack"),
            workCard?.part("workCard")
        )
    }

    /**
     * The id number is trimmed and upper-cased, so a trailing lower-case "x" is sent as "X". The
     * consent flag is passed through unchanged.
     */
    suspend fun submitTwoElementIdentity(fullName: String, idNumber: String, privacyConsent: Boolean): VerificationSummary =
        unwrap {
            api.submitTwoElementIdentity(
                TwoElementIdentityRequest(
                    fullName.trim(),
                    idNumber.trim().uppercase(),
                    privacyConsent
                )
            )
        }

    suspend fun submitWorkVerification(
        company: String,
        occupation: String,
        proofType: String,
        proof: UploadFile
    ): VerificationSummary = unwrap {
        // Company and occupation are trimmed, while proofType is sent as given.
        val companyBody = company.trim().toRequestBody("text/plain".toMediaType())
        val occupationBody = occupation.trim().toRequestBody("text/plain".toMediaType())
        val proofTypeBody = proofType.toRequestBody("text/plain".toMediaType())
        // The proof file goes under the field name "proof" after the three text parts.
        api.submitWorkVerification(
            companyBody,
            occupationBody,
            proofTypeBody,
            proof.part("proof")
        )
    }

    suspend fun referralDashboard(): ReferralDashboard = unwrap { api.referralDashboard() }

    /**
     * The code is trimmed and upper-cased the same way as the invite code in register, e.g. " ab12
     * " gives "AB12". Unlike register, a blank code is still sent.
     */
    suspend fun claimReferral(code: String): Map<String, JsonElement> = unwrap { api.claimReferral(ClaimReferralRequest(code.trim().uppercase())) }

    suspend fun myStats(): MyStats = unwrap { api.myStats() }

    /**
     * activities, myActivityRegistrations and the other list methods return only the items of
     * their page responses.
     */
    suspend fun activities(): List<ActivityItem> = unwrap { api.activities() }.items

    suspend fun registerActivity(id: String): ActivityRegistrationResponse = unwrap { api.registerActivity(id) }

    suspend fun myActivityRegistrations(): List<ActivityRegistrationItem> = unwrap { api.myActivityRegistrations() }.items

    suspend fun cancelActivity(id: String): Map<String, JsonElement> = unwrap { api.cancelActivity(id) }

    suspend fun notifications(): NotificationPage = unwrap { api.notifications() }

    suspend fun notificationSummary(): NotificationSummary = unwrap { api.notificationSummary() }

    suspend fun markNotificationRead(id: String): Map<String, Boolean> = unwrap { api.markNotificationRead(id) }

    suspend fun markAllNotificationsRead(): Map<String, Boolean> = unwrap { api.markAllNotificationsRead() }

    // Keeps digits only and drops a leading "86" country code from 13-digit numbers
    private fun normalizePhone(value: String): String {
        // Every non-digit is removed, so spaces, dashes and a leading "+" disappear, and an input
        // with no digits becomes "".
        val digits = value.filter { it.isDigit() }
        // For example, "+86 138-0000-0000" becomes "8613800000000", which has 13 digits and starts
        // with "86", so the result is "13800000000". A digit string of any other length is
        // returned unchanged, even when it starts with "86".
        return if (digits.length == 13 && digits.startsWith("86")) digits.drop(2) else digits
    }
}
