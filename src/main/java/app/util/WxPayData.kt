package app.util

import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * Typed holder for WeChat pay parameters.
 *
 * Use [parse] to create an instance from a parameter string,
 * then call [toPayReq] to build the [PayReq] needed by the WeChat SDK.
 */
data class WxPayData(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val packageValue: String = "Sign=WXPay",
    val nonceStr: String,
    val timeStamp: String,
    val sign: String
) {
    /**
     * Joins appId, timeStamp, nonceStr and prepayId, each followed by a newline.
     */
    fun buildSignString(): String =
        "$appId\n$timeStamp\n$nonceStr\n$prepayId\n"

    /**
     * Convert to the [PayReq] object accepted by the WeChat SDK.
     */
    fun toPayReq(): PayReq = PayReq().also { req ->
        req.appId = appId
        req.partnerId = partnerId
        req.prepayId = prepayId
        req.packageValue = packageValue
        req.nonceStr = nonceStr
        req.timeStamp = timeStamp
        req.sign = sign
    }

    /**
     * Because the companion is named, both WxPayData.parse and WxPayData.Parser.parse work.
     */
    companion object Parser {

        /**
         * Parse a `{"key": "value", ...}` string into a [WxPayData] instance.
         *
         * @param orderInfo raw parameter string
         * @return populated [WxPayData]; missing fields are empty strings,
         * except packageValue, which falls back to "Sign=WXPay"
         */
        fun parse(orderInfo: String): WxPayData {
            val map = parseParams(orderInfo)
            // camelCase keys win over lowercase ones. For sign, paySign is tried before paysign
            // and sign.
            return WxPayData(
                appId = map["appId"] ?: map["appid"] ?: "",
                partnerId = map["partnerId"] ?: map["partnerid"] ?: "",
                prepayId = map["prepayId"] ?: map["prepayid"] ?: "",
                packageValue = map["packageValue"] ?: map["package"] ?: "Sign=WXPay",
                nonceStr = map["nonceStr"] ?: map["noncestr"] ?: "",
                timeStamp = map["timeStamp"] ?: map["timestamp"] ?: "",
                sign = map["paySign"] ?: map["paysign"] ?: map["sign"] ?: ""
            )
        }

        /**
         * Splits a `{"key": "value", ...}` string into its pairs; entries
         * that do not contain exactly one ':' are skipped.
         */
        internal fun parseParams(input: String): Map<String, String> {
            val result = linkedMapOf<String, String>()
            val cleaned = input.trim()

            // Input without surrounding braces yields an empty map, so parse returns every field
            // empty except packageValue.
            if (!cleaned.startsWith("{") || !cleaned.endsWith("}")) return result

            // "{}" leaves "", whose single entry has no ':' and is skipped.
            val inner = cleaned.substring(1, cleaned.length - 1)
            // Values must not contain ','. For example, "sign":"a,b" is cut into "sign":"a and b",
            // and the second piece is skipped.
            val entries = inner.split(",")

            for (entry in entries) {
                val parts = entry.split(":")

                if (parts.size == 2) {
                    val key = parts[0]
                        .trim()
                        .removeSurrounding("\"")

                    val value = parts[1]
                        .trim()
                        .removeSurrounding("\"")

                    // A repeated key keeps its last value.
                    result[key] = value
                }
            }

            return result
        }
    }
}
