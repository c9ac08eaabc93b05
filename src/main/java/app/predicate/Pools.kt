/*
 * Object pools for reusing instances: SimplePool stacks released objects in a fixed array, and
 * SynchronizedPool runs acquire and release under one private lock.
 */
package app.predicate

object Pools {

    interface Pool<T : Any> {
        fun acquire(): T?
        fun release(instance: T): Boolean
    }

    open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {

        /**
         * Slots 0 until size hold pooled instances; slots at size and above are null.
         */
        val pool: Array<Any?>
        var size = 0

        override fun acquire(): T? {
            // Pops the last released instance and clears its slot so the array keeps no reference;
            // e.g. release a then b, and acquire returns b.
            return if (size > 0) {
                @Suppress("UNCHECKED_CAST")
                (pool[--size] as T).also {
                    pool[size] = null
                }
            } else {
                null
            }
        }

        /**
         * A duplicate by identity throws; a full pool returns false and does not keep the
         * instance.
         */
        override fun release(instance: T): Boolean {
            if (isInPool(instance)) {
                throw IllegalStateException("Already in the pool!")
            }
            if (size < this.pool.size) {
                this.pool[size] = instance
                size++
                return true
            }
            return false
        }

        fun isInPool(instance: T): Boolean {
            for (i in 0 until size) {
                if (pool[i] === instance) {
                    return true
                }
            }
            return false
        }

        init {
            if (maxPoolSize <= 0) throw IllegalArgumentException("The max pool size must be > 0")
            pool = arrayOfNulls(maxPoolSize)
        }
    }

    open class SynchronizedPool<T : Any>(
        maxPoolSize: Int
    ) : SimplePool<T>(maxPoolSize) {

        private val lock = Any()

        override fun release(instance: T): Boolean = synchronized(lock) {
            super.release(instance)
        }

        override fun acquire(): T? = synchronized(lock) {
            super.acquire()
        }
    }
}
