/*
 * Both methods only assign null, so repeated calls change nothing further. After release there is
 * nothing left for reset to clear.
 */
package onekey

import android.app.Activity
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * Holds the login activity and its PhoneNumberAuthHelper for the auth page. pageState is whatever
 * the last page left behind (none is given at construction); reset() clears it and release() lets
 * go of everything, so the activity is not kept alive after onDestroy.
 */
class OneKeyControllerImpl(
    private var activity: Activity?,
    private var authHelper: PhoneNumberAuthHelper?,
    private var pageState: Any?
) : OneKeyController {

    override fun reset() {
        pageState = null
    }

    override fun release() {
        pageState = null
        authHelper = null
        activity = null
    }
}
