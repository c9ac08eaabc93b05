package app.net;

import org.jetbrains.annotations.NotNull;

import androidx.compose.runtime.internal.StabilityInferred;

import app.device.DeviceIdentity;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads DeviceIdentity.localeTag on every request, so a language change applies from the next
 * call onward.
 */
@StabilityInferred(parameters = 1)
public final class AcceptLanguageInterceptor implements Interceptor {
    @Override
    @NotNull
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        // addHeader appends, so a request that already has Accept-Language ends up carrying both
        // values.
        return chain.proceed(request.newBuilder().addHeader("Accept-Language", DeviceIdentity.INSTANCE.getLocaleTag()).build());
    }
}
