/*
 * Delegates every request to Net.proceedOrFallback and returns whatever response that call
 * produces.
 */
package app.net;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class ChainForwardingInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) {
        return Net.proceedOrFallback(chain);
    }
}
