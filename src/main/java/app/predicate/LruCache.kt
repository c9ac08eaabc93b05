/*
 * Builds an android.util.LruCache whose sizing, miss creation and removal hook are passed in as
 * lambdas.
 */
package app.predicate

import android.util.LruCache

/**
 * The default sizeOf counts each entry as 1, making maxSize an entry count; the default create
 * returns null on misses.
 */
fun <K, V> createLruCache(
    maxSize: Int,
    sizeOf: (key: K, value: V) -> Int = { _, _ -> 1 },
    create: (key: K) -> V? = { null },
    onEntryRemoved: (
        evicted: Boolean,
        key: K,
        oldValue: V,
        newValue: V?
    ) -> Unit = { _, _, _, _ -> }
): LruCache<K, V> {
    return SizedLruCache(maxSize, sizeOf, create, onEntryRemoved)
}

private class SizedLruCache<K, V>(
    maxSize: Int,
    val sizeOf: (key: K, value: V) -> Int,
    val create: (key: K) -> V?,
    val onEntryRemoved: (evicted: Boolean, key: K, oldValue: V, newValue: V?) -> Unit
) : LruCache<K, V>(maxSize) {

    override fun sizeOf(key: K, value: V): Int = sizeOf.invoke(key, value)

    override fun create(key: K): V? = create.invoke(key)

    /**
     * LruCache calls this on eviction (evicted true) and when put or remove replaces an entry
     * (evicted false).
     */
    override fun entryRemoved(evicted: Boolean, key: K, oldValue: V, newValue: V?) {
        onEntryRemoved.invoke(evicted, key, oldValue, newValue)
    }
}
