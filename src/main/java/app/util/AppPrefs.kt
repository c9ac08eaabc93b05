/*
 * Keeps app settings in one private SharedPreferences file, opened once by init and shared by
 * every accessor through the prefs field. The generic accessors send keys through prefKey. The
 * named user, device, config, privacy, onboarding and search helpers write their constants
 * unchanged. Objects and lists are stored as Gson JSON strings. Most writes go through the
 * androidx edit extension, which applies asynchronously; saveLocalConfig and editCommit commit
 * synchronously instead.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.device.DeviceIdentity
import app.model.LocaleInfo
import com.google.gson.Gson

/**
 * Thin wrapper around SharedPreferences with typed getters/setters.
 * Call [init] before any other member.
 *
 * Most keys get the value of [DeviceIdentity.userId] appended; passing
 * `raw = true` uses the key unchanged.
 */
object AppPrefs {

    /**
     * Volatile makes the double-checked lock in init work, so a thread that sees prefs initialized
     * also sees the assigned instance. Touching any accessor before init throws
     * UninitializedPropertyAccessException.
     */
    @Volatile
    private lateinit var prefs: SharedPreferences

    /**
     * The file name is part of the stored data, so changing it makes every earlier value
     * unreadable.
     */
    const val PREFS_NAME = "AppConfig"

    /**
     * Key values are the stored names. A constant written by a named helper lands under the bare
     * name, while the same constant passed to a generic accessor without raw gets the suffix, so
     * the two never see each other's value.
     */
    const val KEY_USER_TOKEN = "user_token"
    const val KEY_SHOW_BALANCE = "show_balance"
    const val KEY_USER_TOKEN_TYPE = "user_token_type"
    const val KEY_USER_ID = "user_id"
    const val KEY_SEARCH_WORDS = "search_words"
    const val KEY_SEARCH_HISTORY = "search_history"
    const val KEY_SYSTEM_CONFIG = "system_config"
    const val KEY_AB_CONFIG = "ab_config"
    const val KEY_UPDATE_VERSION = "update_version"
    const val KEY_DEVICE_UUID = "key_device_uuid"
    const val KEY_DEVICE_UUID_SECRET = "key_device_uuid_secret"
    const val KEY_CONFIG_LOCAL = "key_config_local"
    const val KEY_FIREBASE_PUSH_TOKEN = "key_firebase_push_token"
    const val KEY_APP_LAUNCH_TIME = "key_app_launch_time"
    const val KEY_LOADED_CONFIG = "KEY_LOADED_CONFIG"
    const val KEY_PRIVACY_AGREED = "key_privacy_agreed"
    const val KEY_INIT_CONFIG = "KEY_INIT_CONFIG"
    const val KEY_CONTENT_RECORD = "key_content_record"
    const val KEY_SIDE_BAR_ALSO_AVAILABLE = "key_side_bar_also_available"
    const val KEY_INTERESTS_COMPLETED = "key_interests_completed"

    /**
     * The first call wins; later calls, with any context, return without touching prefs.
     */
    fun init(context: Context) {
        if (!::prefs.isInitialized) {
            synchronized(this) {
                if (!::prefs.isInitialized) {
                    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // Generic primitive accessors
    // ---------------------------------------------------------------------------

    fun setBoolean(key: String, value: Boolean, raw: Boolean = false) =
        prefs.edit { putBoolean(prefKey(key, raw), value) }

    fun getBoolean(key: String, defValue: Boolean, raw: Boolean = false): Boolean =
        prefs.getBoolean(prefKey(key, raw), defValue)

    fun setInt(key: String, value: Int, raw: Boolean = false) =
        prefs.edit { putInt(prefKey(key, raw), value) }

    fun getInt(key: String, defValue: Int, raw: Boolean = false): Int =
        prefs.getInt(prefKey(key, raw), defValue)

    fun setLong(key: String, value: Long, raw: Boolean = false) =
        prefs.edit { putLong(prefKey(key, raw), value) }

    fun getLong(key: String, defValue: Long, raw: Boolean = false): Long =
        prefs.getLong(prefKey(key, raw), defValue)

    fun setString(key: String, value: String?, raw: Boolean = false) =
        prefs.edit { putString(prefKey(key, raw), value) }

    fun getString(key: String, defValue: String?, raw: Boolean = false): String? =
        prefs.getString(prefKey(key, raw), defValue)

    /**
     * Goes through setString, so the same suffix rule as the primitive setters applies to the JSON
     * key.
     */
    fun <T> setObject(key: String, value: T, raw: Boolean = false) =
        setString(key, Gson().toJson(value), raw)

    /**
     * Returns null when nothing is stored. Malformed stored JSON makes Gson throw rather than
     * return null.
     */
    fun <T> getObject(key: String, type: Class<T>, raw: Boolean = false): T? {
        val json = getString(key, null, raw) ?: return null
        return Gson().fromJson(json, type)
    }

    /**
     * Wipes the whole file: every user's suffixed keys plus the bare session, device and config
     * keys.
     */
    fun clear() = prefs.edit { clear() }

    fun remove(key: String, raw: Boolean = false) =
        prefs.edit { remove(prefKey(key, raw)) }

    // ---------------------------------------------------------------------------
    // User / session
    // ---------------------------------------------------------------------------

    fun setUserToken(token: String) = prefs.edit { putString(KEY_USER_TOKEN, token) }
    /**
     * A missing token reads back as an empty string, not null.
     */
    fun getUserToken(): String? = prefs.getString(KEY_USER_TOKEN, "")
    fun removeUserToken() = prefs.edit { remove(KEY_USER_TOKEN) }

    fun setUserId(userId: Long) = prefs.edit { putLong(KEY_USER_ID, userId) }
    /**
     * Returns -1 when no id has been stored.
     */
    fun getUserId(): Long = prefs.getLong(KEY_USER_ID, -1L)

    // ---------------------------------------------------------------------------
    // Device identity / config
    // ---------------------------------------------------------------------------

    fun setDeviceUuid(uuid: String) = prefs.edit { putString(KEY_DEVICE_UUID, uuid) }
    fun getDeviceUuid(): String? = prefs.getString(KEY_DEVICE_UUID, null)

    fun setDeviceUuidSecret(secret: String) =
        prefs.edit { putString(KEY_DEVICE_UUID_SECRET, secret) }
    fun getDeviceUuidSecret(): String? = prefs.getString(KEY_DEVICE_UUID_SECRET, null)
    fun removeDeviceUuidSecret() = prefs.edit { remove(KEY_DEVICE_UUID_SECRET) }

    fun setSystemConfig(config: String) = prefs.edit { putString(KEY_SYSTEM_CONFIG, config) }
    fun getSystemConfig(): String? = prefs.getString(KEY_SYSTEM_CONFIG, null)

    fun setUpdateVersion(version: String) = prefs.edit { putString(KEY_UPDATE_VERSION, version) }
    fun getUpdateVersion(): String? = prefs.getString(KEY_UPDATE_VERSION, "")

    fun setLoadedConfig(loadedConfig: Int) =
        prefs.edit { putInt(KEY_LOADED_CONFIG, loadedConfig) }
    /**
     * Returns -1 until setLoadedConfig has run.
     */
    fun getLoadedConfig(): Int = prefs.getInt(KEY_LOADED_CONFIG, -1)

    fun setInitConfig() = prefs.edit { putInt(KEY_INIT_CONFIG, 1) }
    /**
     * Only the value 1 written by setInitConfig counts. A missing key reads -1 and gives false.
     */
    fun isInitConfig(): Boolean = prefs.getInt(KEY_INIT_CONFIG, -1) == 1

    /**
     * Written under the bare key with a blocking commit, which is why getLocalConfig reads with
     * raw = true.
     */
    fun saveLocalConfig(config: LocaleInfo) =
        prefs.edit(commit = true) { putString(KEY_CONFIG_LOCAL, Gson().toJson(config)) }
    fun getLocalConfig(): LocaleInfo? = getObject(KEY_CONFIG_LOCAL, LocaleInfo::class.java, raw = true)

    // ---------------------------------------------------------------------------
    // Privacy
    // ---------------------------------------------------------------------------

    fun setPrivacyAgreed(agreed: Boolean) =
        prefs.edit { putBoolean(KEY_PRIVACY_AGREED, agreed) }
    /**
     * False until setPrivacyAgreed(true) has been stored.
     */
    fun isPrivacyAgreed(): Boolean = prefs.getBoolean(KEY_PRIVACY_AGREED, false)

    // ---------------------------------------------------------------------------
    // Onboarding
    // ---------------------------------------------------------------------------

    /** Records that onboarding's interests step is done. */
    fun onInterestsCompleted() = prefs.edit { putBoolean(KEY_INTERESTS_COMPLETED, true) }

    // ---------------------------------------------------------------------------
    // Search history
    // ---------------------------------------------------------------------------

    fun addSearchHistory(keyword: String) {
        // Moves the keyword to the front without duplicates. For example, history [b, a] plus "a"
        // becomes [b], then [a, b].
        val list = getSearchHistory().toMutableList()
        list.remove(keyword)
        list.add(0, keyword)
        // One entry is added per call, so the list is at most 21 long here. Dropping the last item
        // keeps the 20 newest.
        if (list.size > 20) list.removeAt(list.lastIndex)
        prefs.edit { putString(KEY_SEARCH_HISTORY, Gson().toJson(list.toTypedArray())) }
    }

    fun getSearchHistory(): List<String> {
        val json = prefs.getString(KEY_SEARCH_HISTORY, null)
        // A missing key gives a fresh empty list. Stored JSON is an array of strings, matching
        // what addSearchHistory writes.
        return if (json != null) Gson().fromJson(json, Array<String>::class.java).toMutableList()
        else mutableListOf()
    }

    fun clearSearchHistory() = prefs.edit { remove(KEY_SEARCH_HISTORY) }

    // ---------------------------------------------------------------------------
    // Edit helpers
    // ---------------------------------------------------------------------------

    fun editCommit(action: (SharedPreferences.Editor) -> Unit) {
        // commit blocks the caller until the write finishes, and its boolean result is dropped.
        // Keys put through the editor skip prefKey.
        val edit = prefs.edit()
        action.invoke(edit)
        edit.commit()
    }

    /**
     * apply returns at once and writes in the background. Keys here are also used unchanged.
     */
    fun editAsync(action: (SharedPreferences.Editor) -> Unit) {
        val edit = prefs.edit()
        action.invoke(edit)
        edit.apply()
    }

    /**
     * Unless raw is set, the stored name is the key plus DeviceIdentity.userId. A value
     * reads back only with the same raw flag and only while that suffix stays the same.
     */
    private fun prefKey(key: String, raw: Boolean): String =
        if (raw) key else key + DeviceIdentity.userId
}
