package ui.bundle

import android.os.Bundle

/** Writes values into the wrapped Bundle. */
class BundleWriter(val bundle: Bundle)
