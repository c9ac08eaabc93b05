/*
 * Gson-mapped part of speech, with its senses left untyped as List<Any>.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class PartOfSpeech(
    @SerializedName("pos") val pos: String,
    @SerializedName("senses") val senses: List<Any>
)
