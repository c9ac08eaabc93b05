package app.model

import com.google.gson.annotations.SerializedName

/**
 * Body of api/auth/get_mobile (the carrier token) and api/auth/refresh (the session key).
 */
data class OneKeyRequestModel(
    @SerializedName("token") val token: String?
)
