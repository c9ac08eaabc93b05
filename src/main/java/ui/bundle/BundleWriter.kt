package ui.bundle

import android.os.Bundle

/** Writes values into the wrapped Bundle. */
class BundleWriter(val bundle: Bundle) {
    fun putString(key: String, value: String?) = bundle.putString(key, value)

    fun putInt(key: String, value: Int) = bundle.putInt(key, value)

    fun putLong(key: String, value: Long) = bundle.putLong(key, value)

    fun putBoolean(key: String, value: Boolean) = bundle.putBoolean(key, value)
}
