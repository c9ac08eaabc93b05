package com.belrorix.android.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens. Each screen draws its own header, so the theme has no action bar.
 */
open class BaseActivity : AppCompatActivity()
