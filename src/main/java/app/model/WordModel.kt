/*
 * Links a word record to a dictionary entry id, plus word positions.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Generated equals compares wordIndices by array reference, not contents.
 */
data class WordModel(
    @SerializedName("id") var id: Int,
    @SerializedName("dictionary_entry_id") var dictionaryEntryId: Int,
    @SerializedName("word_text") val wordText: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("word_indices") val wordIndices: IntArray,
    @SerializedName("definition_index") var definitionIndex: Long?
)
