/*
 * Declares the Retrofit service contract for the app's backend, with one suspend method per HTTP
 * endpoint. Retrofit generates the implementation at runtime: each annotation becomes a request
 * path resolved against the client's base URL, and each response body is decoded into an
 * ApiEnvelope that wraps the typed payload. Callers run these methods from coroutines. Because
 * they return bodies and not Response wrappers, a non-2xx status surfaces as a thrown
 * HttpException instead of a returned value. List endpoints share a page/pageSize query
 * convention, but each sets its own default size.
 */
package com.privatia.app.data.api

import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.ActivityRegistrationItem
import com.privatia.app.data.model.ActivityRegistrationResponse
import com.privatia.app.data.model.ApiEnvelope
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
import com.privatia.app.data.model.LoginResponse
import com.privatia.app.data.model.MatchItem
import com.privatia.app.data.model.MembershipApplication
import com.privatia.app.data.model.MembershipApplicationRequest
import com.privatia.app.data.model.MembershipPlan
import com.privatia.app.data.model.MembershipStatus
import com.privatia.app.data.model.MessagesResponse
import com.privatia.app.data.model.MyStats
import com.privatia.app.data.model.NotificationPage
import com.privatia.app.data.model.NotificationSummary
import com.privatia.app.data.model.PageData
import com.privatia.app.data.model.PasswordLoginRequest
import com.privatia.app.data.model.ProfileReadiness
import com.privatia.app.data.model.RecommendationResponse
import com.privatia.app.data.model.ReferralDashboard
import com.privatia.app.data.model.RefreshTokenRequest
import com.privatia.app.data.model.RegisterRequest
import com.privatia.app.data.model.RemoteProfileDto
import com.privatia.app.data.model.SecurityOverview
import com.privatia.app.data.model.SendMessageRequest
import com.privatia.app.data.model.SentLikeItem
import com.privatia.app.data.model.TokenResponse
import com.privatia.app.data.model.TwoElementIdentityRequest
import com.privatia.app.data.model.UpdateProfileRequest
import com.privatia.app.data.model.UserPhotoDto
import com.privatia.app.data.model.UserPreferences
import com.privatia.app.data.model.UserProfileDto
import com.privatia.app.data.model.VerificationSummary
import com.privatia.app.data.model.VisitorItem

import kotlinx.serialization.json.JsonElement

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's path, and that base URL
 * must end with "/". A leading slash here would resolve from the host root and drop any path
 * prefix in the base URL.
 */
interface PrivaTiaApi {
    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): ApiEnvelope<LoginResponse>

    @POST("auth/password/login")
    suspend fun passwordLogin(@Body body: PasswordLoginRequest): ApiEnvelope<LoginResponse>

    /**
     * Returns only a TokenResponse, whereas register and passwordLogin both return the fuller
     * LoginResponse.
     */
    @POST("auth/refresh")
    suspend fun refresh(@Body body: RefreshTokenRequest): ApiEnvelope<TokenResponse>

    /**
     * Sends a POST with no body. The Map payload accepts whatever boolean flags the server returns
     * without needing a dedicated model class.
     */
    @POST("auth/logout")
    suspend fun logout(): ApiEnvelope<Map<String, Boolean>>

    @GET("auth/me")
    suspend fun me(): ApiEnvelope<AuthMeResponse>

    /**
     * Kotlin fills in the default argument before the Retrofit proxy runs, so the query is always
     * sent: dailyRecommendations() requests recommendations/daily?mode=recommend.
     */
    @GET("recommendations/daily")
    suspend fun dailyRecommendations(@Query("mode") mode: String = "recommend"): ApiEnvelope<RecommendationResponse>

    /**
     * Paging starts at 1 by default: matches() with no arguments requests
     * matches?page=1&pageSize=50.
     */
    @GET("matches")
    suspend fun matches(@Query("page") page: Int = 1, @Query("pageSize") pageSize: Int = 50): ApiEnvelope<PageData<MatchItem>>

    @POST("likes")
    suspend fun createLike(@Body body: CreateLikeRequest): ApiEnvelope<LikeResponse>

    /**
     * Retrofit URL-encodes path values by default, so an id containing "/" is sent as %2F and does
     * not split into an extra path segment.
     */
    @DELETE("likes/{toUserId}")
    suspend fun removeLike(@Path("toUserId") toUserId: String): ApiEnvelope<Map<String, Boolean>>

    @GET("likes/sent")
    suspend fun sentLikes(@Query("page") page: Int = 1, @Query("pageSize") pageSize: Int = 50): ApiEnvelope<PageData<SentLikeItem>>

    @GET("profiles/me/stats")
    suspend fun myStats(): ApiEnvelope<MyStats>

    @GET("profiles/{id}")
    suspend fun profile(@Path("id") id: String): ApiEnvelope<RemoteProfileDto>

    @GET("profiles/me/visitors")
    suspend fun visitors(@Query("page") page: Int = 1, @Query("pageSize") pageSize: Int = 50): ApiEnvelope<PageData<VisitorItem>>

    @PUT("profiles/me")
    suspend fun updateMyProfile(@Body body: UpdateProfileRequest): ApiEnvelope<UserProfileDto>

    @GET("membership/me")
    suspend fun membershipStatus(): ApiEnvelope<MembershipStatus>

    @GET("membership/plans")
    suspend fun membershipPlans(): ApiEnvelope<List<MembershipPlan>>

    @POST("membership/applications")
    suspend fun submitMembershipApplication(@Body body: MembershipApplicationRequest): ApiEnvelope<MembershipApplication>

    /**
     * Uses JsonElement values so the response map can hold mixed JSON types (strings, numbers,
     * objects) without a fixed model.
     */
    @POST("referrals/claim")
    suspend fun claimReferral(@Body body: ClaimReferralRequest): ApiEnvelope<Map<String, JsonElement>>

    @GET("referrals/me")
    suspend fun referralDashboard(): ApiEnvelope<ReferralDashboard>

    @GET("conversations")
    suspend fun conversations(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 50
    ): ApiEnvelope<PageData<ConversationItem>>

    /**
     * Takes a limit instead of page/pageSize, so this call has no way to request later pages. It
     * sends limit=50 unless the caller overrides it.
     */
    @GET("conversations/{id}/messages")
    suspend fun messages(
        @Path("id") id: String,
        @Query("limit") limit: Int = 50
    ): ApiEnvelope<MessagesResponse>

    /**
     * A PUT with no body; the conversation id in the path is the only input.
     */
    @PUT("conversations/{id}/read")
    suspend fun markConversationRead(@Path("id") id: String): ApiEnvelope<Map<String, Boolean>>

    /**
     * Combines the conversation id in the path with a JSON body, and returns the created
     * ChatMessageItem.
     */
    @POST("conversations/{id}/messages")
    suspend fun sendMessage(
        @Path("id") id: String,
        @Body body: SendMessageRequest
    ): ApiEnvelope<ChatMessageItem>

    @GET("conversations/access")
    suspend fun chatAccess(): ApiEnvelope<ChatAccess>

    /**
     * Shares GreetingRequest with greeting below, but posts to a different path and decodes a
     * different payload type.
     */
    @POST("conversations/direct")
    suspend fun openDirect(@Body body: GreetingRequest): ApiEnvelope<DirectConversationResponse>

    @POST("conversations/greeting")
    suspend fun greeting(@Body body: GreetingRequest): ApiEnvelope<GreetingResponse>

    @GET("notifications/summary")
    suspend fun notificationSummary(): ApiEnvelope<NotificationSummary>

    /**
     * Defaults to pageSize=30, unlike the 50 used by the other paged lists, and decodes into
     * NotificationPage instead of PageData.
     */
    @GET("notifications")
    suspend fun notifications(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 30
    ): ApiEnvelope<NotificationPage>

    @GET("activities")
    suspend fun activities(@Query("page") page: Int = 1, @Query("pageSize") pageSize: Int = 50): ApiEnvelope<PageData<ActivityItem>>

    @GET("activities/my/registrations")
    suspend fun myActivityRegistrations(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 50
    ): ApiEnvelope<PageData<ActivityRegistrationItem>>

    /**
     * Uses the same path as cancelActivity; only the HTTP verb distinguishes registering (POST)
     * from cancelling (DELETE).
     */
    @POST("activities/{id}/register")
    suspend fun registerActivity(@Path("id") id: String): ApiEnvelope<ActivityRegistrationResponse>

    @DELETE("activities/{id}/register")
    suspend fun cancelActivity(@Path("id") id: String): ApiEnvelope<Map<String, JsonElement>>

    @PUT("notifications/read-all")
    suspend fun markAllNotificationsRead(): ApiEnvelope<Map<String, Boolean>>

    @PUT("notifications/{id}/read")
    suspend fun markNotificationRead(@Path("id") id: String): ApiEnvelope<Map<String, Boolean>>

    @GET("profiles/me/readiness")
    suspend fun profileReadiness(): ApiEnvelope<ProfileReadiness>

    /**
     * Sends the whole UserPreferences object and receives the same type back, the same shape that
     * preferences() reads.
     */
    @PUT("settings/preferences")
    suspend fun updatePreferences(@Body body: UserPreferences): ApiEnvelope<UserPreferences>

    @GET("settings/preferences")
    suspend fun preferences(): ApiEnvelope<UserPreferences>

    @GET("settings/security")
    suspend fun securityOverview(): ApiEnvelope<SecurityOverview>

    /**
     * The response is an untyped JsonElement map, like logoutAll and cancelActivity.
     */
    @PUT("settings/password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): ApiEnvelope<Map<String, JsonElement>>

    @POST("settings/logout-all")
    suspend fun logoutAll(): ApiEnvelope<Map<String, JsonElement>>

    @GET("verification")
    suspend fun verificationSummary(): ApiEnvelope<VerificationSummary>

    /**
     * Parts named in the annotation wrap a RequestBody under that form field name.
     * MultipartBody.Part parameters carry their own name and filename, so their annotation must
     * stay unnamed, or Retrofit rejects the method. Retrofit omits null part arguments. So
     * company, occupation, idCardBack and workCard are optional, while fullName, idNumber and
     * idCardFront are always sent.
     */
    @Multipart
    @POST("verification/identity")
    suspend fun submitIdentityVerification(
        @Part("fullName") fullName: RequestBody,
        @Part("idNumber") idNumber: RequestBody,
        @Part("company") company: RequestBody?,
        @Part("occupation") occupation: RequestBody?,
        @Part idCardFront: MultipartBody.Part,
        @Part idCardBack: MultipartBody.Part?,
        @Part workCard: MultipartBody.Part?
    ): ApiEnvelope<VerificationSummary>

    /**
     * A JSON-body route to the same VerificationSummary result, with no image parts.
     */
    @POST("verification/identity/two-element")
    suspend fun submitTwoElementIdentity(@Body body: TwoElementIdentityRequest): ApiEnvelope<VerificationSummary>

    /**
     * Every part here is non-null, so company, occupation, proofType and the proof file must all
     * be supplied on each call.
     */
    @Multipart
    @POST("verification/work")
    suspend fun submitWorkVerification(
        @Part("company") company: RequestBody,
        @Part("occupation") occupation: RequestBody,
        @Part("proofType") proofType: RequestBody,
        @Part proof: MultipartBody.Part
    ): ApiEnvelope<VerificationSummary>

    /**
     * Defaults to pageSize=100, the largest default page size in this interface.
     */
    @GET("blocks")
    suspend fun blockedUsers(@Query("page") page: Int = 1, @Query("pageSize") pageSize: Int = 100): ApiEnvelope<PageData<BlockedUserItem>>

    @DELETE("blocks/{blockedId}")
    suspend fun unblock(@Path("blockedId") blockedId: String): ApiEnvelope<Map<String, Boolean>>

    /**
     * The single unnamed part must be built by the caller with its own form field name and
     * filename, because the annotation supplies neither.
     */
    @Multipart
    @POST("photos/upload")
    suspend fun uploadPhoto(@Part photo: MultipartBody.Part): ApiEnvelope<UserPhotoDto>
}
