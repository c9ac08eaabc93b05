/*
 * Inline helpers that run a block while holding a lock, releasing it in a finally block even when
 * the block throws.
 */
package app.concurrent

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock

public inline fun <T> ReentrantReadWriteLock.withReadLock(action: () -> T): T {
    val lock = readLock()
    lock.lock()
    try {
        return action()
    } finally {
        lock.unlock()
    }
}

public inline fun <T> java.util.concurrent.locks.Lock.withLock(action: () -> T): T {
    lock()
    try {
        return action()
    } finally {
        unlock()
    }
}

public inline fun <T> ReentrantReadWriteLock.withWriteLock(action: () -> T): T {
    val rl = readLock()

    val rc = if (writeHoldCount == 0) readHoldCount else 0 // if a write lock is already held, the read locks are not released
    // Read holds are dropped first because a read hold cannot be upgraded to a write lock, and
    // waiting for it while still reading would block forever.
    repeat(rc) { rl.unlock() }

    val wl = writeLock()
    wl.lock()

    return try {
        action()
    } finally {
        // Read holds are taken back while the write lock is still held, which is allowed as a
        // downgrade.
        repeat(rc) { rl.lock() }
        wl.unlock()
    }
}
