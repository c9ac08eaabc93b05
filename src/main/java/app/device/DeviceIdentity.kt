/*
 * Keeps process-wide device, session, locale and config state in one singleton, loaded by init and
 * changed by the setter methods. init reads the package info and the saved token, then loads the
 * locale from AppPrefs, or from the context when nothing is cached. It then builds the device ID,
 * from Android ID if privacy was agreed or from a random UUID otherwise. Both ID paths store the
 * ID and its HMAC-SHA256 Base64 signature into deviceParams under "device_id" and "device_is".
 * Most values here are also written to AppPrefs, so later launches reuse them.
 */
package app.device

import android.content.Context
import android.content.pm.PackageInfo
import android.provider.Settings
import android.util.Base64
import app.model.ArticleModel
import app.model.LocaleInfo
import app.model.SystemConfigModel
import app.model.UserInfoModel
import app.util.AppPrefs
import app.util.getPackageInfo
import app.util.getSupportedLocale
import com.belrorix.android.model.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import java.nio.charset.StandardCharsets
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object DeviceIdentity {

    /**
     * Starts as UiState.Idle; no method in this object writes it.
     */
    val listState: MutableStateFlow<UiState<ArrayList<ArticleModel>>> =
        MutableStateFlow<UiState<ArrayList<ArticleModel>>>(UiState.Idle)

    /** SystemConfigModel 变化时更新的 StateFlow */
    val configState: MutableStateFlow<UiState<SystemConfigModel?>> =
        MutableStateFlow<UiState<SystemConfigModel?>>(UiState.Idle)

    /** 语言-地区缓存（language-region） */
    var localeTag: String = ""

    /** 用户ID，-1 表示未登录 */
    var userId: Long = -1L

    /** 登录 token，空表示未登录 */
    var sessionId = ""

    // ───── 静态默认值 ─────
    var level: String? = "未知水平"
    var platform = "ANDROID"
    var platformRegion = "ANDROID-CN"

    /** Package 信息缓存（versionName / versionCode） */
    var packageInfo: PackageInfo? = null

    /** 应用版本名称 */
    var appVersion = ""

    // ───── 设备 ID ─────
    /** 设备 UUID */
    var deviceId = ""

    /** HMAC-SHA256 签名 Base64（首次生成后缓存） */
    var deviceIdSignature = ""

    var config: SystemConfigModel? = null
        set(value) {
            field = value
            // Every assignment, null included, publishes a UiState.Success so collectors of
            // configState see the new value.
            configState.value = UiState.Success<SystemConfigModel?>(data = value)
        }
    var userInfo: UserInfoModel? = null
    var localeInfo: LocaleInfo? =null
    private const val MAC_ALGORITHM = "HmacSHA256"

    /** 签名密钥 */
    private const val signingKey = "YOUR_HMAC_SIGNING_KEY"


    /**
     * A LinkedHashMap keeps insertion order, so "device_id" comes before "device_is" when both are
     * set by the ID paths.
     */
    var deviceParams: MutableMap<String, Any> = LinkedHashMap()
    var accountId: String? = null
    var sessionCount: Int = 0


    /**
     * 初始化应用上下文，加载持久化设备 ID 和设备参数。
     */
     fun init(context: Context ) {
        // Package info and version are cached first; the rest of init does not use them.
        packageInfo = context.getPackageInfo()

        // 缓存 versionName
        appVersion = packageInfo?.versionName ?: ""

        // A null saved token becomes "", which hasSession reads as logged out.
        sessionId = AppPrefs.getUserToken() ?: ""
        refreshLocaleInfo(context)
        // The privacy flag only picks where a brand-new ID comes from; either path first reuses
        // any UUID already in AppPrefs.
        if(AppPrefs.isPrivacyAgreed()){
            initFromAndroidId(context)
        } else {
            initFromRandomId()
        }

    }

    /** 刷新语言-地区缓存 */
    fun refreshLocaleInfo(context: Context) {
        val localeInfo = loadLocaleInfo(context)
        // For example, language "en" and region "US" give the tag "en-US".
        localeTag = localeInfo.language + "-" + localeInfo.region
        this.localeInfo = localeInfo

    }

    /** 更新语言-地区缓存，变化时持久化 */
    fun updateLocaleInfo(localeInfo: LocaleInfo) {
        val localeKey = localeInfo.language + "-" + localeInfo.region
        // A change is detected only by the language-region tag, so a LocaleInfo with the same tag
        // but other differing fields is neither stored nor persisted.
        if (localeTag != localeKey) {
            localeTag = localeInfo.language + "-" + localeInfo.region
            this.localeInfo = localeInfo
            AppPrefs.saveLocalConfig(localeInfo)
        }
    }

    // ───── 用户会话 ─────
    fun hasSession(): Boolean {
        // Only the token is checked; userId is not consulted.
        return sessionId.length > 0
    }

    /** 保存用户会话信息 */
    fun saveSession(userId: Long, sessionKey: String) {
        // Memory and AppPrefs are updated together so hasSession and the next init agree.
        this.userId = userId
        sessionId = sessionKey
        AppPrefs.setUserToken(sessionKey)
        AppPrefs.setUserId(this.userId)
    }

    /** 清除用户会话信息 */
    fun clearSession(keepUser: Boolean) {
        sessionId = ""
        AppPrefs.removeUserToken()
        // With keepUser true only the token is dropped and the last userId stays in memory and in
        // prefs.
        if (!keepUser) {
            userId = -1L
            AppPrefs.setUserId(-1)
        }
    }


    /**
     * 初始化设备标识：
     * deviceParams["device_id"] = UUID 字符串
     * deviceParams["device_is"] = HMAC-SHA256 签名的 Base64
     */
    fun initDeviceIds(context: Context) {
        // The flag is persisted first, so every later init takes the Android ID branch.
        AppPrefs.setPrivacyAgreed(true)
        val stored = AppPrefs.getDeviceUuid()
        // A stored UUID is reused even if it came from the random path, keeping the ID stable
        // after consent is given.
        if (stored != null) {
            deviceId = stored
            // 读取持久化签名，缺失则重算
            deviceIdSignature = AppPrefs.getDeviceUuidSecret()
                ?: run { hmacBase64(deviceId, signingKey).also { AppPrefs.setDeviceUuidSecret(it) } }
        } else {
            initFromAndroidId(context)
        }
        // These writes repeat the ones initFromAndroidId already makes on the else branch, so both
        // branches end with the same two entries.
        deviceParams["device_id"] = deviceId
        deviceParams["device_is"] = deviceIdSignature
    }


    private fun initFromAndroidId(context: Context) {
        // A persisted UUID wins over Android ID, so the ID does not change between launches.
        var uuid = AppPrefs.getDeviceUuid()
        if (uuid == null) {
            // 使用 Android ID
            var androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // Android ID 可能为空或无效
            if (isInvalidId(androidId)) {
                // 回退：随机 UUID
                androidId = UUID.randomUUID().toString()
            }
            // This is either the real Android ID or the random fallback; both are persisted the
            // same way.
            uuid = androidId
            AppPrefs.setDeviceUuid(uuid)
        }
        deviceId = uuid

        // 计算并缓存 HMAC-SHA256 签名
        // 签名使用固定密钥，设备 UUID 作为数据
        deviceIdSignature = AppPrefs.getDeviceUuidSecret()
            ?: hmacBase64(deviceId, signingKey).also { AppPrefs.setDeviceUuidSecret(it) }
        deviceParams["device_id"] = deviceId
        deviceParams["device_is"] = deviceIdSignature
    }

    /**
     * 使用随机 UUID 初始化设备标识。
     */
    private fun initFromRandomId() {
        // 读取持久化 UUID
        var uuid = AppPrefs.getDeviceUuid()
        // Only the first launch without consent creates and saves a random UUID.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            AppPrefs.setDeviceUuid(uuid)
        }
        deviceId = uuid
        // 计算并缓存 HMAC-SHA256 签名
        // 签名使用固定密钥，设备 UUID 作为数据
        deviceIdSignature = AppPrefs.getDeviceUuidSecret()
            ?: hmacBase64(deviceId, signingKey).also { AppPrefs.setDeviceUuidSecret(it) }
        deviceParams["device_id"] = deviceId
        deviceParams["device_is"] = deviceIdSignature
    }

    /** 判断 ID 是否为无效/已知的无用值 */
    private fun isInvalidId(id: String?): Boolean {
        // Null and empty are rejected first, and isBlank then catches strings of only whitespace.
        if (id == null || id.length == 0) return true
        if (id.isBlank()) return true
        // 全零 ID
        if (id == "00000000-0000-0000-0000-000000000000") return true
        // The remaining checks compare against fixed literal values; any other non-blank string
        // counts as valid.
        if (id == "0000000000000000") return true
        if (id == "unknown") return true
        if (id == "0") return true
        if (id == "-1") return true
        return false
    }

    /**
     * 载入语言-地区信息（优先从持久化缓存读取）。
     */
    private fun loadLocaleInfo(context: Context): LocaleInfo {
        // 尝试从持久化缓存读取
        var cachedObj = AppPrefs.getLocalConfig()
        // On first launch the supported locale from the context is saved, so later calls return
        // the stored value.
        if (cachedObj == null) {
            val newInfo = context.getSupportedLocale()
            AppPrefs.saveLocalConfig(newInfo)
            cachedObj=newInfo
        }
        return cachedObj

    }

    /**
     * 计算 HMAC-SHA256 签名，返回 Base64 编码字符串。
     */
    private fun hmacBase64(data: String, key: String): String {
        try {
            // HMAC-SHA256 gives 32 bytes; standard Base64 would be 44 characters ending in one
            // "=", but NO_PADDING drops it, giving 43, and NO_WRAP keeps it on one line.
            return Base64.encodeToString(hmacSha256(data, key), Base64.NO_PADDING or Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from the MAC is printed, and the literal "error" is returned as the
            // signature.
            return "error"
        }
    }

    /** 计算 HMAC-SHA256，返回原始字节 */
    @Throws(
        java.security.NoSuchAlgorithmException::class,
        java.security.InvalidKeyException::class
    )
    private fun hmacSha256(data: String, key: String): ByteArray {
        // A new Mac is created for each call, so no Mac state is shared between calls; key and
        // data are both encoded as UTF-8.
        val mac = Mac.getInstance(MAC_ALGORITHM)
        mac.init(SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), MAC_ALGORITHM))
        return mac.doFinal(data.toByteArray(StandardCharsets.UTF_8))
    }
}
