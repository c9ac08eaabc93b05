/*
 * Reports whether something is in the vocabulary, with an optional matching entry.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class VocabularyCheck(
    @SerializedName("in_vocabulary")
    val inVocabulary: Boolean,
    @SerializedName("entry")
    val entry: VocabularyEntry?
)
