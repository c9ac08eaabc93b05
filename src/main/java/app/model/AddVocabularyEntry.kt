/*
 * Carries four required values that Gson serializes under snake_case keys such as
 * dictionary_entry_id and context_sentence.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class AddVocabularyEntry(
    @SerializedName("dictionary_entry_id")
    val dictionaryEntryId: Int,
    @SerializedName("article_id")
    val articleId: Int,
    @SerializedName("context_sentence")
    val contextSentence: String,
    @SerializedName("note")
    val note: String
)
