package ui.bundle

import android.os.Bundle

/** Reads values from the wrapped Bundle. */
class BundleReader(val bundle: Bundle)
