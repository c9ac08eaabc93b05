/*
 * Carries a language and region pair decoded from JSON by Gson.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class LocaleInfo(
    @SerializedName("language") val language: String,
    @SerializedName("region") val region: String
)
