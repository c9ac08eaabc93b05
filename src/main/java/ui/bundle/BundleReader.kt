package ui.bundle

import android.os.Bundle

/** Reads values from the wrapped Bundle; a missing key gives the default. */
class BundleReader(val bundle: Bundle) {
    fun getString(key: String, default: String? = null): String? = bundle.getString(key, default)

    fun getInt(key: String, default: Int = 0): Int = bundle.getInt(key, default)

    fun getLong(key: String, default: Long = 0L): Long = bundle.getLong(key, default)

    fun getBoolean(key: String, default: Boolean = false): Boolean = bundle.getBoolean(key, default)
}
