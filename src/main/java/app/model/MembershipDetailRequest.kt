package app.model

import com.google.gson.annotations.SerializedName

// 会员明细分页请求
data class MembershipDetailRequest(
    @SerializedName("page")
    val page: Int = 1,
    @SerializedName("page_size")
    val pageSize: Int = 20,
)
