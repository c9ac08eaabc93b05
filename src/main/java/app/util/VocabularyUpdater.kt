/*
 * A process-wide event stream for vocabulary changes. update suspends only while all 16 buffer
 * slots are full. Events emitted while nobody collects are dropped, since nothing is replayed.
 */
package app.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Tells open screens that the vocabulary book changed: update(key, value) reaches every collector
 * of events (the article refreshes its word count on "vocabularyUpdate").
 */
object VocabularyUpdater {

    private val updates = MutableSharedFlow<Pair<String, String>>(extraBufferCapacity = 16)

    val events: Flow<Pair<String, String>> = updates

    suspend fun update(key: String, value: String) {
        updates.emit(key to value)
    }
}
