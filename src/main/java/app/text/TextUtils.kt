/*
 * String helpers with no shared state: appending query parameters to URLs, comparing dotted
 * version numbers, checking codes, passwords and phone numbers, hashing to lowercase hex
 * (HMAC-SHA256, MD5, SHA-256) and reading US-formatted numbers. The two private byte formatters
 * produce the hex output for hmacSha256 and sha256Hex.
 */
package app.text

import android.net.Uri
import java.math.BigInteger
import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParsePosition
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 将字节转换为两位十六进制字符序列.
 */
private fun Byte.toHexByte(): CharSequence {
    // Negative bytes print as their unsigned value, so -1 gives "ff". Each byte always takes two
    // characters.
    return "%02x".format(this)
}
/**
 * Appends the given list of key-value pairs as query parameters to the original string.
 */
fun String.appendQueryParams(vararg params: Pair<String, String>): String {
    // Parameters go after any query the URI already has, in the order given. A key repeated in
    // params appears twice. appendQueryParameter percent-encodes keys and values, so ("q", "a b")
    // adds q=a%20b.
    return try {
        val builder = Uri.parse(this).buildUpon()
        params.forEach { (k, v) -> builder.appendQueryParameter(k, v) }
        builder.build().toString()
    } catch (e: Exception) {
        // Any parse or build failure returns the original string.
        this
    }
}
/**
 * Compares two version strings.
 * @param locVer Local version string (e.g., "1.0.1")
 * @param newVer Remote version string (e.g., "1.0.2")
 * @return Returns 1 if locVer > newVer, 0 if equal, -1 if locVer < newVer
 */
fun compareVersions(locVer: String, newVer: String): Int {
    // 1. 将版本号按照'.'拆分，并转换为Int列表. 解析版本号字符串为整数列表,例如 "1.0.1" -> [1, 0, 1].
    val locP: List<Int> = locVer.parseVersionParts()
    // Non-numeric parts count as 0, so "1.2-rc" compares as [1, 0].
    val newP: List<Int> = newVer.parseVersionParts()
    // 2. 逐位比较，取第一个不相等的位的比较结果
    val firstDiff = locP.zip(newP) { localValue, networkValue ->
        localValue.compareTo(networkValue)
    }.firstOrNull { it != 0 }
    // 如果某一位不同，直接返回比较结果 (1 或 -1)
    if (firstDiff != null) return firstDiff
    // 3. 如果前缀数字都相同，就是版本长度，越长版本越大
    return locP.size.compareTo(newP.size)
}
/**
 * When the common parts are equal, the longer list wins, so "1.0" is less than "1.0.0".
 */
private fun String.parseVersionParts(): List<Int> {
    // split(".") keeps empty pieces, so "1..2" gives [1, 0, 2]. A piece beyond Int range also
    // fails toIntOrNull and counts as 0, while "-1" stays -1.
    return this.split(".").map { it.toIntOrNull() ?: 0 }
}
/**
 * 使用密钥对消息计算 HmacSHA256 并转16进制字符串.
 *
 * @param secret 加密的密钥.
 * @return 返回加密后的字符串.
 */
fun String.hmacSha256(secret: String): String {
    // 1. 初始化Mac实例，指定算法为HmacSHA256
    val mac = Mac.getInstance("HmacSHA256")
    // 2. 将密钥包装成SecretKeySpec对象。
    mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
    // 3. 标准HMAC输入是字节数组。
    val hashBytes = this.toByteArray(Charsets.UTF_8).let { mac.doFinal(it) }
    // 4. -> joinToString("") 连接，并进行最终的十六进制转换
    return hashBytes.joinToString("", transform = Byte::toHexByte)
}
/**
 * 判断字符串（忽略大小写）是否以 http:// 或 https:// 开头.
 */
fun String.isHttpUrl(): Boolean {
    val lower = this.lowercase(Locale.getDefault())
    return lower.startsWith("http://") ||
            lower.startsWith("https://")
}

/**
 * 验证短信验证码.
 * 验证6位数的短信验证码.
 *
 * @return 返回一个布尔值.
 */
fun String.isSixDigitCode(): Boolean {
    // matches() needs the whole trimmed string to be six digits: " 123456 " passes, while "12345"
    // and "1234567" fail.
    val r = Regex("^\\d{6}$")
    // Surrounding whitespace is ignored. \d matches only ASCII digits.
    return this.trim().matches(r)
}
/**
 * A null receiver gives false instead of throwing. The other OrNull variants follow the same rule.
 */
fun String?.isSixDigitCodeOrNull(): Boolean = this?.isSixDigitCode() ?: false
/**
 * 验证密码.
 * 去除首尾空白后长度至少为8位.
 *
 * @return 返回一个布尔值.
 */
fun String.isAlphanumericPassword(): Boolean {
    val r = Regex("^[a-zA-Z0-9]{8}$")
    // Only the trimmed length is checked, and any characters count toward it.
    return this.trim().length >= 8
}
fun String?.isAlphanumericPasswordOrNull(): Boolean = this?.isAlphanumericPassword() ?: false
/**
 * 验证手机号.
 *
 * @return 返回一个布尔值.
 */
fun String.isChinesePhone(): Boolean {
    // Simplified regex for common Chinese phone number formats
    val r = Regex("^1[3-9]\\d{9}$")
    // This checks 11 digits, starting with 1 and then a digit from 3 to 9.
    return this.trim().matches(r)
}
fun String?.isChinesePhoneOrNull(): Boolean = this?.isChinesePhone() ?: false
/**
 * 计算字符串的 MD5 哈希值.
 *
 * @receiver 要进行哈希计算的字符串.
 * @return 返回一个表示 MD5 哈希值的十六进制字符串.
 */
fun String.md5Hex(): String {
    // In Kotlin, toByteArray() with no argument encodes as UTF-8. The 16 digest bytes give 32 hex
    // digits once padded.
    val bytes: ByteArray = MessageDigest.getInstance("MD5").digest(this.toByteArray())
    // Signum 1 keeps the value positive. padStart restores the leading zeros that BigInteger
    // drops.
    return BigInteger(1, bytes).toString(16).padStart(32, '0')
}
fun String.parseNumber(): Double {
    // Locale.US treats "," as grouping and "." as the decimal point, so "1,234.5" becomes 1234.5.
    val format = (NumberFormat.getInstance(Locale.US) as DecimalFormat).apply {
        isParseBigDecimal = true // 关键：开启后 parse 返回 BigDecimal
    }
    // Parsing stops at the first character it cannot read, so "12abc" gives 12.0, and text that
    // does not start with a number gives 0.0.
    return format.parse(this, ParsePosition(0))?.toDouble() ?: 0.0
}
/**
 * Uses the same UTF-8 encoding as md5Hex. Each byte is formatted on its own, so no padding step is
 * needed, unlike in md5Hex.
 */
fun String.sha256Hex(): String {
    val bytes = this.toByteArray()
    val digest = MessageDigest.getInstance("SHA-256")
    val hashBytes = digest.digest(bytes)
    // 32 bytes become a 64-character lowercase hex string.
    return hashBytes.joinToString("", transform = Byte::formatHexCharSequence)
}
/**
 * 将字节转换为两位十六进制字符序列.
 */
private fun Byte.formatHexCharSequence(): CharSequence {
    return "%02x".format(this)
}
