/*
 * Formatting helpers for the UI: dp-to-pixel conversion, date text, compact numbers with K/M/B/T
 * suffixes, decimal padding or cutting of numeric strings, Base64 of a content URI, and touch-area
 * enlargement. The compact formatters round differently. The Double paths cut digits through
 * formatScaled, while the Long and BigInteger paths round with String.format. String input tries
 * BigInteger first and Double second, so integer text always takes the rounding path. No helper
 * keeps state; each reads the system density or default locale when it runs.
 */
package app.text

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Converts a value of dp (Device Independent Pixels) to pixels.
 * @receiver The value in dp.
 * @return The converted value in pixels.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * Formats a Long timestamp into a date string.
 * @receiver The timestamp in milliseconds.
 * @return The formatted date string (yyyy-MM-dd).
 */
fun Long.formatDate(pattern: String = "yyyy-MM-dd"): String {
    // A new formatter is built on every call because SimpleDateFormat is not thread-safe. Output
    // follows the device's default locale and time zone.
    val sdf = SimpleDateFormat(pattern, Locale.getDefault())
    // Date(this) treats the receiver as milliseconds since the epoch, so 0L gives 1970-01-01 in
    // UTC but 1969-12-31 in zones west of it.
    return sdf.format(Date(this))
}

/**
 * Formats a Double value into a compact string representation (e.g., 1.5K, 2.3M).
 * @receiver The numeric value.
 * @return The formatted compact string.
 */
fun Double.formatCompact(): String {
    // Negative values fall into the first branch and are never scaled.
    val (unit, divisor) = when {
        // The branches test upper bounds in order, so 999.99 stays plain as "999.99" while 1_000.0
        // becomes "1.00K".
        this < 1_000 -> "" to 1.0
        this < 1_000_000 -> "K" to 1_000.0
        this < 1_000_000_000 -> "M" to 1_000_000.0
        // Everything from a trillion up is divided by a trillion, so 5e15 prints as "5000.00T".
        this < 1_000_000_000_000 -> "B" to 1_000_000_000.0
        else -> "T" to 1_000_000_000_000.0
    }
    // formatScaled truncates instead of rounding. For example, 1_999.0 becomes 1.999, which is cut
    // to "1.99K".
    return formatScaled(this, divisor, unit)
}
/**
 * Formats a Double value into a compact string representation with specific decimal precision.
 * * @param decimals The number of decimal places to keep (default is 2).
 * @return The formatted compact string.
 */
fun Double.formatCompactScaled(decimals: Int = 2): String {
    // These are the same thresholds as formatCompact, but the caller chooses the decimals, so
    // 1_234_567.0 with 3 gives "1.234M".
    val (unit, divisor) = when {
        this < 1_000 -> "" to 1.0
        this < 1_000_000 -> "K" to 1_000.0
        this < 1_000_000_000 -> "M" to 1_000_000.0
        this < 1_000_000_000_000 -> "B" to 1_000_000_000.0
        else -> "T" to 1_000_000_000_000.0
    }
    // With decimals 0, whole units are cut down, so 1_999.0 becomes "1K".
    return formatScaled(this, divisor, unit, decimals)
}
/**
 * Formats an Int value into a compact string representation (Delegate to Long extension).
 */
fun Int.formatCompact(decimals: Int = 2): String {
    // The Int is widened to Long and formatted without a space before the unit.
    return toLong().formatCompact(decimals)
}
/**
 * Formats a Long value into a compact string representation (e.g., 1.5 K, 2.3 M).
 * * @param decimals The number of decimal places used when no unit is applied (default is 2).
 * @param useSpace Whether to add a space between the number and the unit (default is false).
 * @return The formatted string (e.g., "1.45K" or "1.45 K").
 */
fun Long.formatCompact(decimals: Int = 2, useSpace: Boolean = false): String {
    // Negative values take the first branch. Long.MAX_VALUE lands in "T".
    val (divisor, unit) = when {
        // The ranges are half-open and the result is rounded, so 999_999 is in K and prints as
        // "1000.00K", while 1_000_000 is in M.
        this < 1_000L -> 0.0 to ""
        this in 1_000L..<1_000_000L -> 1_000.0 to "K"
        this in 1_000_000L..<1_000_000_000L -> 1_000_000.0 to "M"
        // 1_000_000_000_000 itself falls outside this range and goes to T as "1.00T".
        this in 1_000_000_000L..<1_000_000_000_000L -> 1_000_000_000.0 to "B"
        else -> 1_000_000_000_000.0 to "T"
    }

    // A divisor of 0.0 means "no unit". The value is printed with `decimals` places, so 999 with 2
    // gives "999.00".
    if (divisor == 0.0) {
        // Locale.US fixes the dot as the decimal separator whatever the device locale, so -5 with
        // 2 decimals gives "-5.00".
        return "%.${decimals}f".format(Locale.US, this.toDouble())
    }

    // This always divides by a real unit divisor and yields a Double. For example, 1_234_567 / 1e6
    // = 1.234567.
    val valInUnit = this / divisor
    // 动态构建格式：如果 useSpace 为 true，则在 %s 前加一个空格
    val formatPattern = "%.2f" + (if (useSpace) " " else "") + "%s"

    // This uses the fixed two-place pattern and rounds, so 1_234_567 becomes "1.23M", or "1.23 M"
    // when useSpace is true.
    return formatPattern.format(Locale.US, valInUnit, unit)
}
/**
 * Formats a numeric string into a human-readable compact format (e.g., K, M, B).
 * If the string cannot be parsed as a number, returns the original string.
 */
fun String.formatNumericString(): String {
    // 尝试解析为 BigInteger（处理超大整数）
    val bigInt = runCatching { BigInteger(this) }.getOrNull()
    // Integer strings use rounding, so "1999999" gives "2.00M". "1999999.0" goes through the
    // Double path and truncates to "1.99M".
    if (bigInt != null) {
        // BigInteger accepts only an optional sign and digits, so "12", "-7" and "+7" land here
        // but "1e3" and "1.0" do not.
        return formatBigInteger(bigInt)
    }

    // 尝试解析为 Double（处理常规数字）
    val double = runCatching { this.toDouble() }.getOrNull()
    // Text that parses as neither number is returned unchanged.
    return if (double != null) double.formatCompact() else this
}
/**
 * 扩展函数：字符串紧凑格式化。
 * @param scale 精度，整数直接按大整数格式化；小数仅在 scale 大于 0 时按该精度格式化，否则返回原始字符串。
 */
 fun String.formatNumericString(scale: Int): String {
    // Whole-number text ends here with two rounded places, so "1234567" gives "1.23M" for any
    // scale.
    val bigInt = runCatching { BigInteger(this) }.getOrNull()
    if (bigInt != null) {
        return formatBigInteger(bigInt)
    }

    // Text such as "NaN" or "Infinity" also parses here; with a scale above 0 it falls into the T
    // branch and formatScaled hands it back as "NaN" or "Infinity".
    val double = runCatching { this.toDouble() }.getOrNull()
    // Decimal strings are returned unchanged when scale is 0 or less. Integer strings ignore
    // scale.
    return if (double != null && scale > 0) {
        // For example, "1234.5678" with scale 3 gives 1.2345678 in K, which is cut to "1.234K".
        double.formatCompactScaled(scale)
    } else {
        // This is also reached for text that is not a number at all, which comes back as given.
        this
    }
}

/**
 * Formats a BigInteger into a compact string representation with automatic unit scaling.
 */
fun formatBigInteger(decimal: BigInteger): String {
    // Thresholds compare by value, so 999 prints as "999" and 1000 as "1.00K".
    val (divisor, unit) = when {
        // Negative values take this branch and are printed in full.
        decimal < BigInteger.valueOf(1_000) -> BigInteger.ONE to ""
        decimal < BigInteger.valueOf(1_000_000) -> BigInteger.valueOf(1_000) to "K"
        // 999_999_999 is still in M and rounds up to "1000.00M".
        decimal < BigInteger.valueOf(1_000_000_000) -> BigInteger.valueOf(1_000_000) to "M"
        decimal < BigInteger.valueOf(1_000_000_000_000) -> BigInteger.valueOf(1_000_000_000) to "B"
        else -> BigInteger.valueOf(1_000_000_000_000) to "T"
    }

    // 如果是基本单位，直接返回字符串，不做缩小处理
    if (divisor == BigInteger.ONE) {
        // BigInteger.equals compares values, so this check recovers exactly the first branch.
        return decimal.toString()
    }

    // Values of a quadrillion or more stay in "T", so 1.5e15 gives "1500.00T".
    val ratio = decimal.toDouble() / divisor.toDouble()
    // This rounds half-up, unlike formatScaled, which truncates.
    return "%.2f%s".format(Locale.US, ratio, unit)
}

/**
 * Formats a double number into a compact string representation with a specific decimal scale.
 * @param divisor The scale divisor (e.g., 1000 for K, 1000000 for M).
 * @param unit The unit suffix to append (e.g., "K", "M").
 * @param decimals The number of decimal places to keep (default is 2).
 */
fun formatScaled(value: Double, divisor: Double, unit: String, decimals: Int = 2): String {
    // NaN and infinity have no decimal form and are returned as they print.
    if (!value.isFinite()) return value.toString()
    // 使用 BigDecimal 处理相除后的值，并使用向下取舍法（不四舍五入）
    val num = (value / divisor).toString().toBigDecimal().setScale(decimals, RoundingMode.DOWN)

    // The value was already cut to `decimals` places, so this only pads. `decimals` must be zero
    // or more for this pattern to be valid.
    val format = "%.${decimals}f%s"

    // num came from the Double's shortest decimal text, not its binary value, so 0.29 stays "0.29"
    // instead of being cut to 0.28.
    return format.format(Locale.US, num.toDouble(), unit)
}

/**
 * Truncates or pads the fractional part of a decimal string.
 * It strictly keeps the first N characters after the decimal point, cutting off the rest.
 * @param decimals The number of fractional digits to keep.
 * @return The truncated string.
 */
fun String.truncateDecimals(decimals: Int): String {
    // Any decimals below 1 leaves the input untouched, with no padding or truncation.
    if (decimals < 1) return this

    // 检查字符串是否恰好包含一个小数点
    val parts = this.split('.')
    // Strings with no dot, such as "12", are not padded. Strings with two or more dots are also
    // returned as they are.
    if (parts.size != 2) return this // Not exactly one decimal point, return original

    // The parts are not checked for digits. A leading minus stays in integerPart, so "-1.5" with 3
    // gives "-1.500", and "ab.cdef" with 2 gives "ab.cd".
    val integerPart = parts[0]
    // 如果小数点后分隔部分为空，返回原始字符串
    if (parts[1].isEmpty()) return this
    // "5." has already been returned unchanged. ".5" keeps an empty integer part, so 2 decimals
    // gives ".50".
    val fractionalPart = parts[1]

    // 逻辑 1：如果小数位数正好合适，返回原始字符串
    if (fractionalPart.length == decimals) {
        // This equals the input, so "2.50" with 2 returns "2.50".
        return "$integerPart.$fractionalPart"
    }

    // 逻辑 2：如果小数位数少于要求的位数，用 0 填充至精确要求的位数
    if (fractionalPart.length < decimals) {
        // 如果当前只有 1 位，又需要 3 位，则右侧补 2 个 0。
        return "$integerPart.${fractionalPart.padEnd(decimals, '0')}"
    }

    // 逻辑 3：如果小数位数超出要求的位数，则只保留前 N 位。
    // substring(0, decimals) 会保留开头的 decimals 个字符
    val newFractionalPart = fractionalPart.substring(0, decimals)

    // This cuts without rounding, so "3.14159" with 2 decimals gives "3.14".
    return "$integerPart.$newFractionalPart"
}
/**
 * 编码Uri文件Base64字符串
 * 结合使用 'use' 块来管理资源，确保流被关闭.
 *
 * @param fileUri 接收一个文件的URI.
 * @param context 传递一个上下文文件.
 * @return 返回一个文件的Base64字符串，无法打开输入流时返回空字符串.
 */
fun encodeUriToBase64(fileUri: Uri, context: Context): String? {
    // A null stream yields "" rather than null. Exceptions thrown by openInputStream propagate to
    // the caller.
    val stream = context.contentResolver.openInputStream(fileUri) ?: return ""
    // `use` closes the stream even when copying throws.
    return stream.use { input ->
        val byteArrayOutputStream = ByteArrayOutputStream()
        // The whole content is buffered in memory before encoding.
        input.copyTo(byteArrayOutputStream)
        // An empty file also encodes to "", the same result as a stream that could not open.
        // Encoding turns every 3 bytes into 4 characters, so a 3 MB file becomes about 4 MB of
        // text on top of the buffered bytes.
        val bytes = byteArrayOutputStream.toByteArray()
        // NO_WRAP keeps the output on one line, with no line breaks.
        Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}

/**
 * Auxiliary extension function: Converts milliseconds to seconds.
 * @return Time in seconds (Int format)
 */
fun Long.millisToSeconds(): Int = (this / 1_000).toInt()

/**
 * Enlarges the view's touch area by the given dp on each side, through a TouchDelegate on its
 * parent, once the view is laid out.
 */
fun android.view.View.setTouchPadding(left: Int, top: Int, right: Int, bottom: Int) {
    // Does nothing when the parent is not a View, such as when the view is not attached yet.
    val parent = parent as? android.view.View ?: return
    // Runs on the parent's message queue; before layout, getHitRect would give an empty rect, and
    // the delegate would cover nothing.
    parent.post {
        val rect = android.graphics.Rect()
        // The hit rect is in the parent's coordinates, which is what a TouchDelegate installed on
        // that parent expects.
        getHitRect(rect)
        // Each side converts its own amount, so 12 dp at density 3 moves the left edge out by 36
        // px.
        rect.left -= left.dpToPx()
        rect.top -= top.dpToPx()
        rect.right += right.dpToPx()
        rect.bottom += bottom.dpToPx()
        // A parent holds only one touchDelegate, so a later call for a sibling view replaces this
        // one.
        parent.touchDelegate = android.view.TouchDelegate(rect, this)
    }
}
