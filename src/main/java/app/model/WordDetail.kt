/*
 * Gathers what is shown for one dictionary word, decoded by Gson, with US and UK variants side by
 * side for phonetics and audio.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key id fills dictionaryEntryId, the same name WordModel uses; only the two phonetic
 * fields accept null.
 */
data class WordDetail(
    @SerializedName("id") val dictionaryEntryId: Int,
    @SerializedName("word") val word: String,
    @SerializedName("parts_of_speech") val partsOfSpeech: List<PartOfSpeech>,
    @SerializedName("gloss") val gloss: String,
    @SerializedName("levels") val levels: List<String>,
    @SerializedName("grades") val grades: List<String>,
    @SerializedName("phonetic_us") val phoneticUs: String?,
    @SerializedName("phonetic_uk") val phoneticUk: String?,
    @SerializedName("example_en") val exampleEn: String,
    @SerializedName("example_cn") val exampleCn: String,
    @SerializedName("audio_us_url") val audioUsUrl: String,
    @SerializedName("audio_uk_url") val audioUkUrl: String
)
