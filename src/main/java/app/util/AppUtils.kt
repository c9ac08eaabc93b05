/*
 * Extension helpers for package info, status bar height, locale selection, input validation and
 * opening URLs. Every locale helper reads the configuration's first locale through
 * getCurrentLocale. getSupportedLocale then maps that locale's language to a fixed
 * language/country pair and falls back to en-US. The String validators all go through matchesRegex
 * with anchored patterns. openUrl checks that an app can handle the link before it starts one, and
 * shows a toast when none can or when launching throws.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.LocaleList
import android.util.Patterns
import android.widget.Toast
import app.dialog.ToastHelper
import app.model.LocaleInfo
import java.text.DecimalFormat
import java.util.Locale

/**
 * Pads to at least two digits, so 7 becomes "07" while 123 stays "123".
 */
val twoDigitFormat = DecimalFormat("00")

fun Context.getPackageInfo(): PackageInfo? {
    return try {
        // API 33 and later need the PackageInfoFlags overload, and older releases use the
        // int-flags overload; if the package is not found, the result is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(0L)
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0)
        }
    } catch (_: PackageManager.NameNotFoundException) {
        null
    }
}
fun Context.getStatusBarHeight(): Int {
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the dimen is missing, so the height falls back to 0.
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
}

val supportedLanguages = arrayOf("ar", "bn", "de", "en", "es", "fa", "fr", "hi", "id", "ja", "ko", "pt", "ru", "th", "tr", "ur", "vi", "zh")

fun Context.getCountry(): String = getCurrentLocale().country

fun Context.getLanguage(): String = getCurrentLocale().language

fun Context.getLocaleTag(): String {
    val locale = getCurrentLocale()
    return "${locale.language}-${locale.country}"
}

fun Context.getCurrentLocale(): Locale {
    val locales: LocaleList = resources.configuration.locales
    // Index 0 is the user's highest-priority locale.
    return locales[0]
}

fun Context.getSupportedLocale(): LocaleInfo {
    // The return inside apply exits the whole function, so an unlisted language such as "it"
    // yields en-US before the when runs; the check is case-sensitive, unlike the lowercase() used
    // below.
    val language = getLanguage().apply { if (!supportedLanguages.contains(this)) return LocaleInfo("en","US") }
    return when (language.lowercase()) {
        "en" -> LocaleInfo(language, "US")
        "fa" -> LocaleInfo(language, "IR")
        "tr" -> LocaleInfo(language, "TR")
        "ur" -> LocaleInfo(language, "PK")
        "ar" -> LocaleInfo(language, "SA")
        "es" -> LocaleInfo(language, "ES")
        "pt" -> LocaleInfo(language, "PT")
        "ru" -> LocaleInfo(language, "RU")
        "ko" -> LocaleInfo(language, "KR")
        "ja" -> LocaleInfo(language, "JP")
        "zh" -> {
            // Only CN and TW are kept as-is; any other country falls back to CN
            val country = getCountry().apply {
                // For example, zh with country HK returns zh-CN, while zh-TW keeps TW.
                if (!arrayOf("CN","TW").contains(this)
                    ) return LocaleInfo(language, "CN")
            }
            LocaleInfo(language, country)
        }
        "de" -> LocaleInfo(language, "DE")
        "fr" -> LocaleInfo(language, "FR")
        "hi" -> LocaleInfo(language, "IN")
        "bn" -> LocaleInfo(language, "BD")
        "id" -> LocaleInfo(language, "ID")
        "th" -> LocaleInfo(language, "TH")
        "vi" -> LocaleInfo(language, "VN")
        else -> LocaleInfo("en", "US")
    }
}

fun String.isSixDigits(): Boolean {
    val pattern = "^[0-9]{6}$"
    // "123456" passes; "12345" and "12a456" fail.
    return matchesRegex(pattern, this)
}

fun String.isValidEmail(): Boolean =
    Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String.isValidPassword(): Boolean{
    // Accepts 6 to 20 characters of any kind except line breaks, so "abcde" fails and "abcdef"
    // passes.
    val pattern = "^.{6,20}$"
    return matchesRegex(pattern, this)
}

/**
 * Uses containsMatchIn, but every caller anchors its pattern with ^ and $, so the whole input must
 * match.
 */
fun matchesRegex(regex: String, input: String): Boolean = Regex(regex).containsMatchIn(input)

fun String.isValidUsername(): Boolean{
    // Only ASCII letters and digits, 5 to 15 of them.
    val pattern = "^[a-zA-Z0-9]{5,15}$"
    return matchesRegex(pattern, this)
}

fun Activity.openUrl(context: Context, url: String) {
    val uri = Uri.parse(url)
    try {
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            // NEW_TASK lets the start work from the passed context even when it is not an
            // Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // resolveActivity is null when no installed app handles the URI, so the user gets a toast
        // instead of a launch.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            ToastHelper.showToastInternal(context, "Can't launch the URL", Toast.LENGTH_SHORT)
        }
    } catch (e: Exception) {
        // Any launch exception, such as a security or not-found error, is reported with its
        // message.
        ToastHelper.showToastInternal(context, "Error launching URL: ${e.message}", Toast.LENGTH_SHORT)
    }
}
