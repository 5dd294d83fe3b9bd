// Stand-in for the PrivaTia app's REST backend (the real server can't be had here): it serves every call of
// PrivaTiaApi on 127.0.0.1, computing each answer from in-memory state seeded by seed.json. Compiled with the
// tests and the start only, never into the app.
package com.privatia.stub

import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.ActivityRegistrationItem
import com.privatia.app.data.model.ActivityRegistrationResponse
import com.privatia.app.data.model.ApiEnvelope
import com.privatia.app.data.model.AuthMeResponse
import com.privatia.app.data.model.AuthUserBrief
import com.privatia.app.data.model.BlockedUserItem
import com.privatia.app.data.model.ChangePasswordRequest
import com.privatia.app.data.model.ChatAccess
import com.privatia.app.data.model.ChatMessageItem
import com.privatia.app.data.model.ChatPermission
import com.privatia.app.data.model.ClaimReferralRequest
import com.privatia.app.data.model.ConversationItem
import com.privatia.app.data.model.ConversationPartnerDto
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
import com.privatia.app.data.model.MissingProfileField
import com.privatia.app.data.model.MyStats
import com.privatia.app.data.model.NotificationItem
import com.privatia.app.data.model.NotificationPage
import com.privatia.app.data.model.NotificationSummary
import com.privatia.app.data.model.PageData
import com.privatia.app.data.model.PasswordLoginRequest
import com.privatia.app.data.model.ProfileReadiness
import com.privatia.app.data.model.RecommendationResponse
import com.privatia.app.data.model.ReferralDashboard
import com.privatia.app.data.model.ReferralMilestone
import com.privatia.app.data.model.RefreshTokenRequest
import com.privatia.app.data.model.RegisterRequest
import com.privatia.app.data.model.RemoteProfileDto
import com.privatia.app.data.model.RemoteUserAssetsDto
import com.privatia.app.data.model.SecurityOverview
import com.privatia.app.data.model.SendMessageRequest
import com.privatia.app.data.model.SentLikeItem
import com.privatia.app.data.model.TokenResponse
import com.privatia.app.data.model.TwoElementIdentityRequest
import com.privatia.app.data.model.UpdateProfileRequest
import com.privatia.app.data.model.UserPhotoDto
import com.privatia.app.data.model.UserPreferences
import com.privatia.app.data.model.UserProfileDto
import com.privatia.app.data.model.VerificationDocumentDto
import com.privatia.app.data.model.VerificationRecordDto
import com.privatia.app.data.model.VerificationSummary
import com.privatia.app.data.model.VisitorItem
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.serializer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

private const val FREE_MESSAGE_LIMIT = 3
private val GENDERS = setOf("MALE", "FEMALE")
private val NAME = Regex("[\u3400-\u9fff·]{2,4}")
private val ID_NUMBER = Regex("\\d{17}[\\dX]")
// The fields the profile form requires; a profile is complete when none is missing.
private val REQUIRED_FIELDS = linkedMapOf(
    "nickname" to "昵称", "birthday" to "生日", "height" to "身高",
    "district" to "所在区域", "occupation" to "职业", "bio" to "个人简介",
)

/** A refused request: answered with this HTTP status, the same envelope code and a short Chinese message. */
private class Refused(val status: Int, message: String) : Exception(message)

private fun refuse(status: Int, message: String): Nothing = throw Refused(status, message)

class Member internal constructor(
    val id: String, val phone: String, var password: String, val inviteCode: String,
    var profile: UserProfileDto, val role: String, val createdAt: String,
) {
    var schedule: String? = null
    var paid = false
    var tier: String? = null
    var invitedBy: String? = null
    var realNameStatus = "NOT_STARTED"
    var workStatus = "NOT_STARTED"
    val records = mutableListOf<VerificationRecordDto>()
    var preferences = UserPreferences()
    var lastLoginAt: String? = null
    var freeMessagesUsed = 0
}

private class Session(val memberId: String, var access: String, var refresh: String, var expiresAt: Long)
private class Photo(val id: String, val ownerId: String?, val type: String, val bytes: ByteArray, var primary: Boolean)
private class Like(val from: String, val to: String, val id: String)
private class Match(val id: String, val a: String, val b: String)
private class Conversation(val id: String, val a: String, val b: String, var updatedAt: String, var touched: Long) {
    fun other(memberId: String) = if (memberId == a) b else a
}
private class Message(val id: String, val conversationId: String, val senderId: String, val content: String, val type: String, val createdAt: String) {
    var read = false
}
private class Visit(val id: String, val viewerId: String, val targetId: String) {
    var count = 0
    var last: String? = null
    var touched = 0L
}
private class Activity(val item: ActivityItem, val baseCount: Int)
private class Registration(val id: String, val memberId: String, val activityId: String, val status: String)
private class Application(val memberId: String, var value: MembershipApplication, val paymentNote: String?)
private class Block(val id: String, val blocker: String, val blocked: String, val createdAt: String)
private class Notice(val memberId: String, var item: NotificationItem)
private class FormPart(val fileName: String?, val type: String?, val bytes: ByteArray) {
    val text get() = bytes.toString(Charsets.UTF_8).trim()
}

class StubBackend {
    /** Lifetime of each access token issued from now on; a token keeps the lifetime it was issued with. */
    @Volatile
    var accessTokenLifetimeMillis: Long = 2 * 60 * 60 * 1000L

    /** How many token renewals (`POST auth/refresh`) have succeeded. */
    @Volatile
    var renewals = 0
        private set

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val server = MockWebServer()
    private var origin = "http://127.0.0.1"
    private var seq = 1000L
    private val members = LinkedHashMap<String, Member>()
    private val sessions = mutableListOf<Session>()
    private val photos = LinkedHashMap<String, Photo>()
    private val likes = mutableListOf<Like>()
    private val matches = mutableListOf<Match>()
    private val conversations = mutableListOf<Conversation>()
    private val messages = mutableListOf<Message>()
    private val visits = mutableListOf<Visit>()
    private val activities = LinkedHashMap<String, Activity>()
    private val registrations = mutableListOf<Registration>()
    private val plans = mutableListOf<MembershipPlan>()
    private val applications = mutableListOf<Application>()
    private val blocks = mutableListOf<Block>()
    private val notices = mutableListOf<Notice>()

    init {
        loadSeed()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
    }

    /** Binds 127.0.0.1 on a free port and returns the base URL `http://127.0.0.1:<port>/api/v1/`. */
    fun start(): String {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        origin = "http://127.0.0.1:${server.port}"
        return "$origin/api/v1/"
    }

    fun shutdown() = server.shutdown()

    /** Arranges a block (the API can only list and lift blocks). */
    @Synchronized
    fun block(blockerId: String, blockedId: String) {
        require(blockerId in members && blockedId in members) { "unknown member" }
        if (blocks.none { it.blocker == blockerId && it.blocked == blockedId }) blocks += Block(nextId("b"), blockerId, blockedId, now())
    }

    /**
     * A member's record, for a test to arrange what only an administrator does outside the app (a paid membership is
     * set by the test itself: no call of the stand-in makes a member paid).
     */
    @Synchronized
    fun member(id: String): Member = requireNotNull(members[id]) { "unknown member $id" }

    /** The payment note of the member's latest membership application (the API never returns it). */
    @Synchronized
    fun membershipNote(memberId: String): String? = applications.lastOrNull { it.memberId == memberId }?.paymentNote

    @Synchronized
    fun memberIdByPhone(phone: String): String? = members.values.firstOrNull { it.phone == normalizePhone(phone) }?.id

    // ---- serving ----

    @Synchronized
    private fun handle(request: RecordedRequest): MockResponse = try {
        route(request)
    } catch (e: Refused) {
        failure(e.status, e.message.orEmpty())
    } catch (e: IllegalArgumentException) {
        failure(400, "请求参数不正确")
    } catch (e: Exception) {
        failure(500, "服务器开小差了，请稍后再试")
    }

    private fun route(req: RecordedRequest): MockResponse {
        val url = req.requestUrl ?: refuse(400, "请求地址不正确")
        val seg = url.pathSegments.filter { it.isNotEmpty() }
        if (req.method == "GET" && seg.size == 2 && seg[0] == "media") {
            val photo = photos[seg[1]] ?: refuse(404, "图片不存在")
            return MockResponse().setHeader("Content-Type", photo.type).setBody(Buffer().write(photo.bytes))
        }
        if (seg.take(2) != listOf("api", "v1")) refuse(404, "接口不存在")
        val parts = listOf(req.method.orEmpty()) + seg.drop(2)
        fun on(pattern: String): Boolean {
            val p = pattern.split(' ', '/')
            return p.size == parts.size && p.indices.all { p[it] == "*" || p[it] == parts[it] }
        }
        val page = url.queryParameter("page")?.toIntOrNull() ?: 1
        val pageSize = url.queryParameter("pageSize")?.toIntOrNull() ?: 50
        fun <T> List<T>.paged() = drop((page - 1).coerceAtLeast(0) * pageSize).take(pageSize)

        when {
            on("POST auth/register") -> return ok(register(req.read()))
            on("POST auth/password/login") -> return ok(passwordLogin(req.read()))
            on("POST auth/refresh") -> return ok(refresh(req.read()))
        }
        val session = authorize(req)
        val me = members.getValue(session.memberId)
        val id = parts.getOrNull(2).orEmpty()
        return when {
            on("POST auth/logout") -> {
                sessions.remove(session)
                ok(mapOf("success" to true))
            }
            on("GET auth/me") -> ok(AuthMeResponse(
                id = me.id, phone = me.phone, role = me.role, profile = profileOf(me), photos = photosOf(me),
                membershipTier = tierOf(me), verificationRecords = me.records.toList(),
            ))
            on("GET recommendations/daily") -> ok(recommendations(me, url.queryParameter("mode") ?: "recommend"))
            on("GET matches") -> ok(PageData(matches.filter { me.id == it.a || me.id == it.b }
                .map { MatchItem(it.id, partnerOf(memberOf(if (it.a == me.id) it.b else it.a))) }.paged()))
            on("POST likes") -> ok(like(me, req.read<CreateLikeRequest>().toUserId))
            on("DELETE likes/*") -> {
                if (!likes.removeAll { it.from == me.id && it.to == id }) refuse(404, "还没有对TA表达心动")
                matches.removeAll { pair(it.a, it.b, me.id, id) }
                ok(mapOf("success" to true))
            }
            on("GET likes/sent") -> ok(PageData(likes.filter { it.from == me.id }.asReversed()
                .map { SentLikeItem(it.id, partnerOf(memberOf(it.to))) }.paged()))
            on("GET profiles/me/stats") -> ok(MyStats(
                likesReceived = likes.count { it.to == me.id }, likesSent = likes.count { it.from == me.id },
                visitors = visits.count { it.targetId == me.id }, matches = matches.count { me.id == it.a || me.id == it.b },
                activities = registrations.count { it.memberId == me.id },
            ))
            on("GET profiles/me/visitors") -> ok(PageData(visits.filter { it.targetId == me.id }.sortedByDescending { it.touched }
                .map { VisitorItem(it.id, it.count, it.last, partnerOf(memberOf(it.viewerId))) }.paged()))
            on("GET profiles/me/readiness") -> ok(readiness(me))
            on("PUT profiles/me") -> ok(updateProfile(me, req.read()))
            on("GET profiles/*") -> ok(viewProfile(me, id))
            on("GET membership/me") -> ok(MembershipStatus(tierOf(me), me.paid, applications.lastOrNull { it.memberId == me.id }?.value))
            on("GET membership/plans") -> ok(plans.filter { it.isActive != false }.sortedBy { it.sortOrder ?: 0 }.map { planFor(me, it) })
            on("POST membership/applications") -> ok(applyForMembership(me, req.read()))
            on("POST referrals/claim") -> ok(claimReferral(me, req.read<ClaimReferralRequest>().code))
            on("GET referrals/me") -> ok(referralDashboard(me))
            on("GET conversations") -> ok(PageData(conversations.filter { me.id == it.a || me.id == it.b }
                .sortedByDescending { it.touched }.map { conversationItem(me, it) }.paged()))
            on("GET conversations/access") -> ok(access(me))
            on("POST conversations/direct") -> {
                val conversation = openConversation(me, req.read<GreetingRequest>().toUserId)
                ok(DirectConversationResponse(conversation.id, permission(me, conversation)))
            }
            on("POST conversations/greeting") -> {
                val body = req.read<GreetingRequest>()
                val conversation = openConversation(me, body.toUserId)
                send(me, conversation, body.content?.takeIf { it.isNotBlank() } ?: "你好，很高兴认识你～", "GREETING")
                ok(GreetingResponse(conversation.id))
            }
            on("GET conversations/*/messages") -> {
                val conversation = conversationOf(me, id)
                val limit = url.queryParameter("limit")?.toIntOrNull() ?: 50
                ok(MessagesResponse(messages.filter { it.conversationId == conversation.id }.takeLast(limit).map(::messageItem),
                    null, permission(me, conversation)))
            }
            on("PUT conversations/*/read") -> {
                val conversation = conversationOf(me, id)
                messages.filter { it.conversationId == conversation.id && it.senderId != me.id }.forEach { it.read = true }
                notices.filter { it.memberId == me.id && it.item.entityId == conversation.id }.forEach(::markRead)
                ok(mapOf("success" to true))
            }
            on("POST conversations/*/messages") -> {
                val body = req.read<SendMessageRequest>()
                ok(send(me, conversationOf(me, id), body.content, body.type))
            }
            on("GET notifications/summary") -> ok(NotificationSummary(
                totalUnread = notices.count { it.memberId == me.id && it.item.readAt == null },
                unreadMessages = conversations.filter { me.id == it.a || me.id == it.b }.sumOf { unread(me.id, it) },
            ))
            on("GET notifications") -> ok(NotificationPage(notices.filter { it.memberId == me.id }.asReversed().map { it.item }.paged()))
            on("PUT notifications/read-all") -> {
                notices.filter { it.memberId == me.id }.forEach(::markRead)
                ok(mapOf("success" to true))
            }
            on("PUT notifications/*/read") -> {
                markRead(notices.firstOrNull { it.memberId == me.id && it.item.id == id } ?: refuse(404, "通知不存在"))
                ok(mapOf("success" to true))
            }
            on("GET activities") -> ok(PageData(activities.values.map(::activityItem).paged()))
            on("GET activities/my/registrations") -> ok(PageData(registrations.filter { it.memberId == me.id }
                .map { ActivityRegistrationItem(it.id, it.status, activityItem(activities.getValue(it.activityId))) }.paged()))
            on("POST activities/*/register") -> ok(registerActivity(me, id))
            on("DELETE activities/*/register") -> {
                if (!registrations.removeAll { it.memberId == me.id && it.activityId == id }) refuse(404, "你还没有报名该活动")
                ok(mapOf("success" to JsonPrimitive(true), "activityId" to JsonPrimitive(id)))
            }
            on("GET settings/preferences") -> ok(me.preferences)
            on("PUT settings/preferences") -> {
                me.preferences = req.read()
                ok(me.preferences)
            }
            on("GET settings/security") -> ok(SecurityOverview(
                phoneMasked = me.phone.take(3) + "****" + me.phone.takeLast(4), hasPassword = true,
                lastLoginAt = me.lastLoginAt, accountCreatedAt = me.createdAt,
                activeSessions = sessions.count { it.memberId == me.id }, blockedCount = blocks.count { it.blocker == me.id },
                realNameStatus = me.realNameStatus,
            ))
            on("PUT settings/password") -> {
                val body = req.read<ChangePasswordRequest>()
                if (body.currentPassword != me.password) refuse(400, "当前密码错误")
                if (body.newPassword.length < 6) refuse(400, "新密码至少需要6位")
                me.password = body.newPassword
                ok(mapOf("success" to JsonPrimitive(true), "sessionsEnded" to JsonPrimitive(endSessions(me))))
            }
            on("POST settings/logout-all") -> ok(mapOf("success" to JsonPrimitive(true), "sessionsEnded" to JsonPrimitive(endSessions(me))))
            on("GET verification") -> ok(verificationSummary(me))
            on("POST verification/identity/two-element") -> ok(twoElementCheck(me, req.read()))
            on("POST verification/identity") -> ok(identityUpload(me, form(req)))
            on("POST verification/work") -> ok(workUpload(me, form(req)))
            on("GET blocks") -> ok(PageData(blocks.filter { it.blocker == me.id }
                .map { BlockedUserItem(it.id, partnerOf(memberOf(it.blocked)), it.createdAt) }.paged()))
            on("DELETE blocks/*") -> {
                if (!blocks.removeAll { it.blocker == me.id && it.blocked == id }) refuse(404, "未拉黑该用户")
                ok(mapOf("success" to true))
            }
            on("POST photos/upload") -> ok(uploadPhoto(me, form(req)))
            else -> refuse(404, "接口不存在")
        }
    }

    // ---- accounts and sessions ----

    private fun register(body: RegisterRequest): LoginResponse {
        val phone = normalizePhone(body.phone)
        if (!Regex("1\\d{10}").matches(phone)) refuse(400, "手机号格式不正确")
        if (body.password.length < 6) refuse(400, "密码至少需要6位")
        if (body.gender !in GENDERS) refuse(400, "请选择性别")
        if (members.values.any { it.phone == phone }) refuse(409, "该手机号已注册，请直接登录")
        val inviter = body.inviteCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
            ?.let { code -> members.values.firstOrNull { it.inviteCode == code } ?: refuse(400, "邀请码不存在") }
        val nickname = body.nickname?.trim()?.takeIf { it.isNotEmpty() } ?: "织爱用户${phone.takeLast(4)}"
        val member = Member(nextId("u"), phone, body.password, newInviteCode(), UserProfileDto(nickname = nickname, gender = body.gender), "USER", now())
        member.invitedBy = inviter?.id
        members[member.id] = member
        return signIn(member)
    }

    private fun passwordLogin(body: PasswordLoginRequest): LoginResponse {
        val member = members.values.firstOrNull { it.phone == normalizePhone(body.phone) }
        if (member == null || member.password != body.password) refuse(400, "手机号或密码错误")
        return signIn(member)
    }

    private fun signIn(member: Member): LoginResponse {
        member.lastLoginAt = now()
        val session = Session(member.id, token(), token(), System.currentTimeMillis() + accessTokenLifetimeMillis)
        sessions += session
        return LoginResponse(session.access, session.refresh, expiresIn(), AuthUserBrief(member.id, member.phone, member.role))
    }

    private fun refresh(body: RefreshTokenRequest): TokenResponse {
        val session = sessions.firstOrNull { it.refresh == body.refreshToken } ?: refuse(401, "登录已失效，请重新登录")
        session.access = token()
        session.refresh = token()
        session.expiresAt = System.currentTimeMillis() + accessTokenLifetimeMillis
        renewals++
        return TokenResponse(session.access, session.refresh, expiresIn())
    }

    private fun authorize(req: RecordedRequest): Session {
        val token = req.getHeader("Authorization")?.removePrefix("Bearer")?.trim()
        if (token.isNullOrEmpty()) refuse(401, "请先登录")
        val session = sessions.firstOrNull { it.access == token } ?: refuse(401, "登录已失效，请重新登录")
        if (System.currentTimeMillis() >= session.expiresAt) refuse(401, "登录已过期，请重新登录")
        return session
    }

    private fun endSessions(member: Member): Int {
        val ended = sessions.count { it.memberId == member.id }
        sessions.removeAll { it.memberId == member.id }
        return ended
    }

    // ---- profiles ----

    private fun ageOf(member: Member): Int? =
        member.profile.birthday?.let { runCatching { Period.between(LocalDate.parse(it), LocalDate.now()).years }.getOrNull() }
            ?: member.profile.age

    private fun filled(member: Member): Map<String, Boolean> = with(member.profile) {
        mapOf(
            "nickname" to nickname.isNotBlank(), "birthday" to !birthday.isNullOrBlank(), "height" to (height != null),
            "district" to !district.isNullOrBlank(), "occupation" to !occupation.isNullOrBlank(), "bio" to !bio.isNullOrBlank(),
            "gender" to !gender.isNullOrBlank(), "city" to !city.isNullOrBlank(), "education" to !education.isNullOrBlank(),
            "industry" to !industry.isNullOrBlank(), "interests" to interests.isNotEmpty(),
            "photo" to photos.values.any { it.ownerId == member.id },
        )
    }

    private fun missing(member: Member): List<MissingProfileField> =
        filled(member).let { f -> REQUIRED_FIELDS.filterKeys { f[it] != true }.map { MissingProfileField(it.key, it.value) } }

    private fun completeness(member: Member): Int = filled(member).let { f -> f.values.count { it } * 100 / f.size }

    private fun profileOf(member: Member) = member.profile.copy(age = ageOf(member), completeness = completeness(member))

    private fun photoDto(photo: Photo) = UserPhotoDto(photo.id, "$origin/media/${photo.id}", photo.primary)

    private fun photosOf(member: Member) =
        photos.values.filter { it.ownerId == member.id }.sortedByDescending { it.primary }.map(::photoDto)

    private fun partnerOf(member: Member) = ConversationPartnerDto(member.id, profileOf(member), photosOf(member))

    private fun memberOf(id: String) = members[id] ?: refuse(404, "用户不存在")

    private fun isOnline(member: Member) = member.preferences.showOnlineStatus && sessions.any { it.memberId == member.id }

    private fun same(a: String?, b: String?) = !a.isNullOrBlank() && a == b

    private fun scheduleMatch(a: Member, b: Member): Boolean {
        val x = a.schedule?.takeIf { it.isNotBlank() } ?: return false
        val y = b.schedule?.takeIf { it.isNotBlank() } ?: return false
        return x.contains(y) || y.contains(x)
    }

    private fun reasons(viewer: Member, other: Member): List<String> = buildList {
        if (viewer.id == other.id) return@buildList
        if (same(viewer.profile.city, other.profile.city)) add("同城")
        val common = viewer.profile.interests.intersect(other.profile.interests.toSet())
        if (common.isNotEmpty()) add("共同兴趣：" + common.joinToString("、"))
        if (same(viewer.profile.industry, other.profile.industry)) add("同行业")
        if (scheduleMatch(viewer, other)) add("作息相近")
    }

    private fun remote(other: Member, viewer: Member, distanceLabel: String? = null): RemoteProfileDto {
        val p = profileOf(other)
        val why = reasons(viewer, other)
        return RemoteProfileDto(
            userId = other.id, nickname = p.nickname, gender = p.gender, age = p.age, height = p.height, city = p.city,
            district = p.district, occupation = p.occupation, education = p.education, hometown = p.hometown,
            industry = p.industry, incomeRange = p.incomeRange, maritalStatus = p.maritalStatus, bio = p.bio,
            heartbeatSignal = p.heartbeatSignal, interests = p.interests, partnerExpectations = p.partnerExpectations,
            completeness = p.completeness, isOnline = isOnline(other),
            recommendScore = (60 + 10 * why.size + completeness(other) / 10).coerceAtMost(99),
            matchReasons = why, distanceLabel = distanceLabel, user = RemoteUserAssetsDto(other.id, photosOf(other)),
        )
    }

    private fun viewProfile(me: Member, id: String): RemoteProfileDto {
        val other = memberOf(id)
        if (other.id != me.id) {
            val visit = visits.firstOrNull { it.viewerId == me.id && it.targetId == other.id }
                ?: Visit(nextId("vi"), me.id, other.id).also { visits += it }
            visit.count++
            visit.last = now()
            visit.touched = ++seq
        }
        return remote(other, me)
    }

    private fun updateProfile(me: Member, body: UpdateProfileRequest): UserProfileDto {
        if (body.nickname?.isBlank() == true) refuse(400, "昵称不能为空")
        body.gender?.let { if (it !in GENDERS) refuse(400, "性别不正确") }
        body.height?.let { if (it !in 140..220) refuse(400, "身高请填写 140 至 220 厘米") }
        body.birthday?.takeIf { it.isNotBlank() }?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: refuse(400, "生日格式不正确") }
        // A field left out (null) keeps its value; a blank one is cleared.
        fun String?.orKeep(old: String?) = if (this == null) old else trim().ifEmpty { null }
        val p = me.profile
        me.profile = p.copy(
            nickname = body.nickname?.trim() ?: p.nickname, gender = body.gender ?: p.gender,
            memberCategory = body.memberCategory.orKeep(p.memberCategory), birthday = body.birthday.orKeep(p.birthday),
            height = body.height ?: p.height, city = body.city.orKeep(p.city), district = body.district.orKeep(p.district),
            hometown = body.hometown.orKeep(p.hometown), education = body.education.orKeep(p.education),
            occupation = body.occupation.orKeep(p.occupation), industry = body.industry.orKeep(p.industry),
            incomeRange = body.incomeRange.orKeep(p.incomeRange), maritalStatus = body.maritalStatus.orKeep(p.maritalStatus),
            bio = body.bio.orKeep(p.bio), heartbeatSignal = body.heartbeatSignal.orKeep(p.heartbeatSignal),
            interests = body.interests ?: p.interests,
        )
        body.schedule?.let { me.schedule = (it["schedule"] ?: it.values.firstOrNull())?.trim()?.ifEmpty { null } }
        return profileOf(me)
    }

    private fun readiness(me: Member): ProfileReadiness {
        val lacking = missing(me)
        val verified = me.realNameStatus == "VERIFIED"
        return ProfileReadiness(
            completeness = completeness(me), missingFields = lacking, isProfileComplete = lacking.isEmpty(),
            realNameStatus = me.realNameStatus,
            realNameRejectReason = me.records.lastOrNull { it.type == "REAL_NAME" || it.type == "IDENTITY" }?.rejectReason,
            isRealNameVerified = verified, canJoinVerifiedActivities = verified,
        )
    }

    // ---- recommendations ----

    private fun recommendations(me: Member, mode: String): RecommendationResponse {
        val target = if (me.profile.gender == "MALE") "FEMALE" else "MALE"
        val pool = members.values.filter {
            it.id != me.id && it.profile.gender == target && !blocked(me.id, it.id) && it.preferences.discoverable
        }
        val city = me.profile.city?.takeIf { it.isNotBlank() }
        val work = me.profile.industry?.takeIf { it.isNotBlank() } ?: me.profile.occupation?.takeIf { it.isNotBlank() }
        val schedule = me.schedule?.takeIf { it.isNotBlank() }
        // A mode whose field the member's own profile lacks answers no one, naming the field to fill in.
        val required = when (mode) {
            "nearby" -> "city".takeIf { city == null }
            "work" -> "occupation".takeIf { work == null }
            "schedule" -> "schedule".takeIf { schedule == null }
            else -> null
        }
        val label = when (mode) {
            "nearby" -> city?.let { "同城 · $it" } ?: "完善所在城市后可查看附近的人"
            "work" -> work?.let { "工作圈 · $it" } ?: "完善职业或行业后可查看工作圈"
            "schedule" -> schedule?.let { "作息相近 · $it" } ?: "填写作息习惯后可查看作息匹配"
            else -> null
        }
        val picked = when {
            required != null -> emptyList<Member>()
            mode == "nearby" -> pool.filter { same(it.profile.city, city) }
            mode == "work" -> pool.filter { same(it.profile.industry, me.profile.industry) || same(it.profile.occupation, me.profile.occupation) }
            mode == "schedule" -> pool.filter { scheduleMatch(me, it) }
            else -> pool
        }
        val items = picked.map { other ->
            val distance = if (mode != "nearby") null
            else if (same(other.profile.district, me.profile.district)) "同区 · ${other.profile.district}"
            else "同城 · ${other.profile.district ?: other.profile.city}"
            remote(other, me, distance)
        }.sortedByDescending { it.recommendScore }
        return RecommendationResponse(items, items.size, false, mode, target, label, required)
    }

    // ---- likes, matches, blocks ----

    private fun pair(a: String, b: String, x: String, y: String) = (a == x && b == y) || (a == y && b == x)

    private fun blocked(x: String, y: String) = blocks.any { pair(it.blocker, it.blocked, x, y) }

    private fun matchOf(x: String, y: String) = matches.firstOrNull { pair(it.a, it.b, x, y) }

    private fun like(me: Member, toUserId: String): LikeResponse {
        val other = memberOf(toUserId)
        if (other.id == me.id) refuse(400, "不能对自己表达心动")
        if (blocked(me.id, other.id)) refuse(403, "对方暂时无法接收你的心动")
        if (likes.none { it.from == me.id && it.to == other.id }) {
            likes += Like(me.id, other.id, nextId("l"))
            if (likes.any { it.from == other.id && it.to == me.id }) {
                matches += Match(nextId("mt"), me.id, other.id)
                val conversation = conversationBetween(me.id, other.id)
                notifyMember(other.id, "MATCH", "配对成功", "你和${me.profile.nickname}互相心动了，去打个招呼吧", "messages", "CONVERSATION", conversation.id)
                notifyMember(me.id, "MATCH", "配对成功", "你和${other.profile.nickname}互相心动了，去打个招呼吧", "messages", "CONVERSATION", conversation.id)
            } else {
                notifyMember(other.id, "LIKE_RECEIVED", "有人对你心动", "${me.profile.nickname}对你表达了心动，去看看TA的资料吧", "profile:${me.id}", "USER", me.id)
            }
        }
        val match = matchOf(me.id, other.id)
        return LikeResponse(match != null, match?.id, match?.let { conversationBetween(me.id, other.id).id })
    }

    // ---- conversations and chat rules ----

    private fun conversationBetween(x: String, y: String): Conversation =
        conversations.firstOrNull { pair(it.a, it.b, x, y) } ?: Conversation(nextId("c"), x, y, now(), ++seq).also { conversations += it }

    private fun conversationOf(me: Member, id: String) =
        conversations.firstOrNull { it.id == id && (it.a == me.id || it.b == me.id) } ?: refuse(404, "会话不存在")

    private fun openConversation(me: Member, toUserId: String): Conversation {
        val other = memberOf(toUserId)
        if (other.id == me.id) refuse(400, "不能和自己聊天")
        if (blocked(me.id, other.id)) refuse(403, "对方暂时无法接收消息")
        return conversationBetween(me.id, other.id)
    }

    private fun unread(memberId: String, conversation: Conversation) =
        messages.count { it.conversationId == conversation.id && it.senderId != memberId && !it.read }

    private fun messageItem(message: Message) = ChatMessageItem(message.id, message.content, message.type, message.senderId, message.createdAt)

    private fun conversationItem(me: Member, conversation: Conversation) = ConversationItem(
        conversationId = conversation.id, unreadCount = unread(me.id, conversation),
        partner = partnerOf(memberOf(conversation.other(me.id))),
        lastMessage = messages.lastOrNull { it.conversationId == conversation.id }?.let(::messageItem),
        updatedAt = conversation.updatedAt, chatPermission = permission(me, conversation),
    )

    /** The member's chat rules: complete profile, then real-name verification, then free messages or membership. */
    private fun access(me: Member): ChatAccess {
        val lacking = missing(me)
        val verified = me.realNameStatus == "VERIFIED"
        val remaining = (FREE_MESSAGE_LIMIT - me.freeMessagesUsed).coerceAtLeast(0)
        val next = when {
            lacking.isNotEmpty() -> "PROFILE"
            !verified -> "VERIFICATION"
            !me.paid && remaining == 0 -> "MEMBERSHIP"
            else -> null
        }
        val rule = when (next) {
            "PROFILE" -> "请先完善资料（${lacking.joinToString("、") { it.label }}）后再发起聊天"
            "VERIFICATION" -> "完成实名认证后才能发起聊天"
            "MEMBERSHIP" -> "${FREE_MESSAGE_LIMIT}条免费消息已用完，开通会员后可继续聊天"
            else -> if (me.paid) "会员可不限条数畅聊" else "非会员可免费发送${FREE_MESSAGE_LIMIT}条消息，还剩${remaining}条"
        }
        return ChatAccess(
            canStartChat = next == null, isProfileComplete = lacking.isEmpty(), profileCompleteness = completeness(me),
            missingFields = lacking, isRealNameVerified = verified, realNameStatus = me.realNameStatus, isMember = me.paid,
            freeMessageLimit = FREE_MESSAGE_LIMIT, freeMessagesUsed = me.freeMessagesUsed, remainingFreeMessages = remaining,
            nextAction = next, ruleText = rule,
        )
    }

    private fun permission(me: Member, conversation: Conversation): ChatPermission {
        val rules = access(me)
        val other = conversation.other(me.id)
        val isBlocked = blocked(me.id, other)
        val matched = matchOf(me.id, other) != null
        return ChatPermission(
            isMatched = matched,
            partnerHasReplied = messages.any { it.conversationId == conversation.id && it.senderId == other },
            canSend = rules.canStartChat && !isBlocked,
            remainingStrangerMessages = if (matched || me.paid) null else rules.remainingFreeMessages,
            isProfileComplete = rules.isProfileComplete, isRealNameVerified = rules.isRealNameVerified, isMember = me.paid,
            freeMessageLimit = FREE_MESSAGE_LIMIT, freeMessagesUsed = rules.freeMessagesUsed,
            remainingFreeMessages = rules.remainingFreeMessages,
            nextAction = if (isBlocked) null else rules.nextAction,
            gateReason = if (isBlocked) "BLOCKED" else rules.nextAction,
            ruleText = if (isBlocked) "你们之间存在拉黑关系，无法发送消息" else rules.ruleText,
        )
    }

    private fun send(me: Member, conversation: Conversation, content: String, type: String): ChatMessageItem {
        if (content.isBlank()) refuse(400, "消息内容不能为空")
        val rules = permission(me, conversation)
        if (!rules.canSend) refuse(403, rules.ruleText)
        if (!me.paid) me.freeMessagesUsed++
        val message = Message(nextId("m"), conversation.id, me.id, content.trim(), type, now()).also { messages += it }
        conversation.updatedAt = message.createdAt
        conversation.touched = ++seq
        notifyMember(conversation.other(me.id), "CHAT_MESSAGE", "${me.profile.nickname}发来新消息", message.content.take(40), "messages", "CONVERSATION", conversation.id)
        return messageItem(message)
    }

    // ---- activities ----

    private fun activityItem(activity: Activity) = activity.item.copy(
        coverUrl = activity.item.coverUrl ?: "cover-${activity.item.id}".takeIf { it in photos }?.let { "$origin/media/$it" },
        registeredCount = activity.baseCount + registrations.count { it.activityId == activity.item.id },
    )

    private fun registerActivity(me: Member, id: String): ActivityRegistrationResponse {
        val item = activityItem(activities[id] ?: refuse(404, "活动不存在"))
        if (registrations.any { it.memberId == me.id && it.activityId == id }) refuse(409, "你已报名该活动")
        val capacity = item.capacity
        if (capacity != null && (item.registeredCount ?: 0) >= capacity) refuse(409, "活动名额已满")
        val needPayment = ((item.price as? JsonPrimitive)?.doubleOrNull ?: 0.0) > 0
        val registration = Registration(nextId("r"), me.id, id, if (needPayment) "PENDING" else "CONFIRMED").also { registrations += it }
        notifyMember(
            me.id, "ACTIVITY_REGISTRATION", if (needPayment) "活动报名已提交" else "活动报名成功",
            "你已报名「${item.title}」" + if (needPayment) "，请按活动说明完成费用确认" else "，记得准时参加",
            "activity:$id", "ACTIVITY", id,
        )
        return ActivityRegistrationResponse(
            registration.id.takeIf { needPayment }, needPayment,
            if (needPayment) "报名已提交，请按活动说明线下完成费用确认" else "报名成功：${item.title}",
        )
    }

    // ---- membership ----

    private fun tierOf(member: Member) = if (member.paid) member.tier ?: "MEMBER" else "FREE"

    private fun planFor(me: Member, plan: MembershipPlan): MembershipPlan {
        val workVerified = me.workStatus == "VERIFIED"
        val eligible = plan.memberCategory != "WORKPLACE" || workVerified
        return plan.copy(
            eligible = eligible, eligibilityReason = if (eligible) null else "职场会员需先通过职场认证",
            workVerified = workVerified, realNameVerified = me.realNameStatus == "VERIFIED",
        )
    }

    private fun applyForMembership(me: Member, body: MembershipApplicationRequest): MembershipApplication {
        val plan = plans.firstOrNull { it.id == body.planId && it.isActive != false }?.let { planFor(me, it) } ?: refuse(404, "会员方案不存在")
        if (!plan.eligible) refuse(403, plan.eligibilityReason ?: "当前暂不可申请该方案")
        if (applications.any { it.memberId == me.id && it.value.status == "PENDING" }) refuse(409, "已有审核中的会员申请")
        val application = MembershipApplication(nextId("ma"), "PENDING", plan)
        applications += Application(me.id, application, body.paymentNote)
        notifyMember(me.id, "MEMBERSHIP_APPLICATION", "会员申请已提交", "你申请的「${plan.name}」正在等待管理员审核", "membership", "MEMBERSHIP_APPLICATION", application.id)
        return application
    }

    // ---- verification ----

    private fun verificationSummary(me: Member) = VerificationSummary(
        records = me.records.toList(), isRealNameVerified = me.realNameStatus == "VERIFIED", isRealPersonVerified = false,
        verifiedCount = me.records.count { it.status == "VERIFIED" }, realNameStatus = me.realNameStatus, workStatus = me.workStatus,
    )

    private fun twoElementCheck(me: Member, body: TwoElementIdentityRequest): VerificationSummary {
        if (!body.privacyConsent) refuse(400, "请先同意实名认证信息处理说明")
        if (me.realNameStatus == "VERIFIED") refuse(409, "你已完成实名认证")
        if (!NAME.matches(body.fullName.trim())) refuse(400, "姓名格式不正确")
        if (!ID_NUMBER.matches(body.idNumber.trim().uppercase())) refuse(400, "身份证号码格式不正确")
        me.realNameStatus = "VERIFIED"
        me.records += VerificationRecordDto(id = nextId("v"), type = "REAL_NAME", status = "VERIFIED")
        notifyMember(me.id, "VERIFICATION_APPROVED", "实名认证已通过", "你的实名认证已通过，可以开始聊天和报名活动了", "verification")
        return verificationSummary(me)
    }

    private fun document(kind: String, part: FormPart) =
        VerificationDocumentDto(nextId("d"), kind, part.fileName.orEmpty(), part.type.orEmpty(), part.bytes.size)

    private fun identityUpload(me: Member, form: Map<String, FormPart>): VerificationSummary {
        if (me.realNameStatus == "VERIFIED") refuse(409, "你已完成实名认证")
        val name = form["fullName"]?.text.orEmpty()
        if (name.isEmpty() || !ID_NUMBER.matches(form["idNumber"]?.text.orEmpty().uppercase())) refuse(400, "请填写姓名和正确的身份证号码")
        if (form["idCardFront"]?.bytes?.isNotEmpty() != true) refuse(400, "请上传身份证人像面照片")
        val documents = listOf("idCardFront", "idCardBack").mapNotNull { kind -> form[kind]?.let { document(kind, it) } }
        me.records += VerificationRecordDto(id = nextId("v"), type = "IDENTITY", status = "PENDING", documents = documents)
        me.realNameStatus = "PENDING"
        val workCard = form["workCard"]
        if (workCard != null && !form["company"]?.text.isNullOrEmpty() && me.workStatus != "VERIFIED") {
            me.records += VerificationRecordDto(id = nextId("v"), type = "WORK", status = "PENDING", documents = listOf(document("workCard", workCard)))
            me.workStatus = "PENDING"
        }
        notifyMember(me.id, "VERIFICATION_SUBMITTED", "认证资料已提交", "你的实名认证资料已提交，等待管理员人工审核", "verification")
        return verificationSummary(me)
    }

    private fun workUpload(me: Member, form: Map<String, FormPart>): VerificationSummary {
        val company = form["company"]?.text.orEmpty()
        val occupation = form["occupation"]?.text.orEmpty()
        val proof = form["proof"]?.takeIf { it.bytes.isNotEmpty() }
        if (company.length < 2 || occupation.isEmpty() || proof == null) refuse(400, "请填写单位、岗位并上传职场证明")
        if (me.workStatus == "PENDING") refuse(409, "职场认证正在审核中，请耐心等待")
        if (me.workStatus == "VERIFIED") refuse(409, "你已完成职场认证")
        val kind = form["proofType"]?.text?.takeIf { it.isNotEmpty() } ?: "proof"
        me.records += VerificationRecordDto(id = nextId("v"), type = "WORK", status = "PENDING", documents = listOf(document(kind, proof)))
        me.workStatus = "PENDING"
        notifyMember(me.id, "VERIFICATION_SUBMITTED", "职场认证已提交", "你在「$company」的职场认证已提交，等待管理员人工审核", "verification")
        return verificationSummary(me)
    }

    // ---- referrals ----

    private fun referralDashboard(me: Member): ReferralDashboard {
        val invited = members.values.filter { it.invitedBy == me.id }
        // An invitation counts once the invited member has a complete profile and passed real-name verification.
        val qualified = invited.count { missing(it).isEmpty() && it.realNameStatus == "VERIFIED" }
        val milestones = listOf(1 to 7, 3 to 30, 10 to 90).map { (count, days) -> ReferralMilestone(count, days, qualified >= count) }
        return ReferralDashboard(
            inviteCode = me.inviteCode, inviteLink = "$origin/invite/${me.inviteCode}", totalInvites = invited.size,
            pendingInvites = invited.size - qualified, qualifiedInvites = qualified,
            rewardDays = milestones.lastOrNull { it.completed }?.totalDays ?: 0,
            nextMilestone = milestones.firstOrNull { !it.completed }, milestones = milestones,
            invitedBy = me.invitedBy?.let { members[it]?.profile?.nickname },
        )
    }

    private fun claimReferral(me: Member, rawCode: String): Map<String, JsonPrimitive> {
        val code = rawCode.trim().uppercase()
        val inviter = members.values.firstOrNull { it.inviteCode == code } ?: refuse(404, "邀请码不存在")
        if (inviter.id == me.id) refuse(400, "不能填写自己的邀请码")
        if (me.invitedBy != null) refuse(409, "你已绑定过邀请码")
        me.invitedBy = inviter.id
        return mapOf("claimed" to JsonPrimitive(true), "inviterNickname" to JsonPrimitive(inviter.profile.nickname))
    }

    // ---- photos ----

    private fun uploadPhoto(me: Member, form: Map<String, FormPart>): UserPhotoDto {
        val part = form["photo"] ?: form.values.firstOrNull { it.fileName != null }
        if (part == null || part.bytes.isEmpty()) refuse(400, "请选择要上传的照片")
        val type = part.type ?: "image/jpeg"
        if (!type.startsWith("image/")) refuse(400, "只能上传图片")
        photos.values.filter { it.ownerId == me.id }.forEach { it.primary = false }
        val photo = Photo(nextId("p"), me.id, type, part.bytes, true).also { photos[it.id] = it }
        return photoDto(photo)
    }

    // ---- notifications ----

    private fun notifyMember(to: String, type: String, title: String, body: String, route: String?, entityType: String? = null, entityId: String? = null) {
        val prefs = members[to]?.preferences ?: return
        val wanted = when {
            type == "CHAT_MESSAGE" -> prefs.messageNotifications
            type == "MATCH" || type.startsWith("LIKE") -> prefs.likeNotifications
            type.startsWith("ACTIVITY") -> prefs.activityNotifications
            else -> true
        }
        if (wanted) notices += Notice(to, NotificationItem(
            id = nextId("n"), type = type, title = title, body = body, entityType = entityType, entityId = entityId,
            actionRoute = route, createdAt = now(),
        ))
    }

    private fun markRead(notice: Notice) {
        if (notice.item.readAt == null) notice.item = notice.item.copy(readAt = now())
    }

    // ---- plumbing ----

    private inline fun <reified T> ok(data: T): MockResponse =
        respond(200, json.encodeToString(serializer<ApiEnvelope<T>>(), ApiEnvelope(0, "success", data)))

    private fun failure(status: Int, message: String) = respond(status, buildJsonObject {
        put("code", status)
        put("message", message)
        put("data", JsonNull)
    }.toString())

    private fun respond(status: Int, body: String) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body)

    private inline fun <reified T> RecordedRequest.read(): T = json.decodeFromString(serializer<T>(), body.readUtf8())

    /** Reads a multipart/form-data body into its parts by field name. */
    private fun form(req: RecordedRequest): Map<String, FormPart> {
        val boundary = req.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary") ?: refuse(400, "请求格式不正确")
        val result = LinkedHashMap<String, FormPart>()
        val reader = MultipartReader(req.body, boundary)
        while (true) {
            val part = reader.nextPart() ?: break
            val disposition = part.headers["Content-Disposition"].orEmpty()
            val name = Regex("""(?:^|;)\s*name="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val bytes = part.body.readByteArray()
            if (name != null) result[name] = FormPart(fileName, part.headers["Content-Type"], bytes)
        }
        reader.close()
        return result
    }

    private fun nextId(prefix: String) = "$prefix${++seq}"

    private fun token() = UUID.randomUUID().toString().replace("-", "")

    private fun expiresIn() = (accessTokenLifetimeMillis / 1000).toInt()

    private fun now() = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)

    // The same normalisation the app applies before sending: digits only, a leading 86 dropped from 13 digits.
    private fun normalizePhone(value: String): String {
        val digits = value.filter { it.isDigit() }
        return if (digits.length == 13 && digits.startsWith("86")) digits.drop(2) else digits
    }

    private fun newInviteCode(): String {
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = (1..6).map { alphabet.random() }.joinToString("")
            if (members.values.none { it.inviteCode == code }) return code
        }
    }

    private fun loadSeed() {
        val text = StubBackend::class.java.getResourceAsStream("/seed.json")?.use { it.readBytes().toString(Charsets.UTF_8) }
            ?: error("seed.json is not on the class path")
        val root = json.parseToJsonElement(text).jsonObject
        root["members"]?.jsonArray?.forEach { element ->
            val o = element.jsonObject
            fun str(key: String) = o[key]?.jsonPrimitive?.contentOrNull
            fun flag(key: String) = o[key]?.jsonPrimitive?.booleanOrNull == true
            val member = Member(
                str("id")!!, str("phone")!!, str("password") ?: token(), str("inviteCode")!!,
                json.decodeFromJsonElement(serializer<UserProfileDto>(), o.getValue("profile")), str("role") ?: "USER", str("createdAt") ?: now(),
            )
            member.schedule = str("schedule")
            if (flag("realNameVerified")) {
                member.realNameStatus = "VERIFIED"
                member.records += VerificationRecordDto(id = nextId("v"), type = "REAL_NAME", status = "VERIFIED")
            }
            if (flag("member")) {
                member.paid = true
                member.tier = "MEMBER"
            }
            str("photoColor")?.let { photos["seed-${member.id}"] = Photo("seed-${member.id}", member.id, "image/png", solidPng(it.toInt(16)), true) }
            members[member.id] = member
        }
        root["activities"]?.jsonArray?.forEach { element ->
            val item = json.decodeFromJsonElement(serializer<ActivityItem>(), element)
            element.jsonObject["coverColor"]?.jsonPrimitive?.contentOrNull?.let {
                photos["cover-${item.id}"] = Photo("cover-${item.id}", null, "image/png", solidPng(it.toInt(16)), false)
            }
            activities[item.id] = Activity(item, item.registeredCount ?: 0)
        }
        root["plans"]?.jsonArray?.forEach { plans += json.decodeFromJsonElement(serializer<MembershipPlan>(), it) }
    }

    /** A small PNG of one colour, for the seed's photos and activity covers. */
    private fun solidPng(rgb: Int, size: Int = 64): ByteArray {
        val raw = ByteArrayOutputStream()
        repeat(size) {
            raw.write(0)
            repeat(size) { raw.write(rgb shr 16 and 0xFF); raw.write(rgb shr 8 and 0xFF); raw.write(rgb and 0xFF) }
        }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        fun chunk(type: String, body: ByteArray) {
            val typed = type.toByteArray(Charsets.US_ASCII) + body
            data.writeInt(body.size)
            data.write(typed)
            data.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        data.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
        val header = ByteArrayOutputStream().also { DataOutputStream(it).run { writeInt(size); writeInt(size); write(8); write(2); write(0); write(0); write(0) } }
        chunk("IHDR", header.toByteArray())
        val compressed = ByteArrayOutputStream().also { sink -> DeflaterOutputStream(sink).use { it.write(raw.toByteArray()) } }
        chunk("IDAT", compressed.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
