/*
 * Runs a block as a BundleReader or BundleWriter over this bundle, returning its result.
 */
package ui.bundle

import android.os.Bundle

inline fun <T> Bundle.withReader(block: BundleReader.() -> T): T {
    return BundleReader(this).(block)()
}

inline fun <T> Bundle.withWriter(block: BundleWriter.() -> T): T {
    return BundleWriter(this).(block)()
}
