package app.model

import com.google.gson.annotations.SerializedName

// 微信支付参数
data class WxPayParams(
    @SerializedName("appid")
    val appId: String?,
    @SerializedName("partnerid")
    val partnerId: String?,
    @SerializedName("prepayid")
    val prepayId: String?,
    @SerializedName("package")
    val packageValue: String?,
    @SerializedName("noncestr")
    val nonceStr: String?,
    @SerializedName("timestamp")
    val timeStamp: String?,
    @SerializedName("sign")
    val sign: String?,
    @SerializedName("paysign")
    val paySign: String?,
    @SerializedName("signtype")
    val signType: String?,
)
