package app.net;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;

import androidx.compose.runtime.internal.StabilityInferred;

import app.device.DeviceIdentity;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

@StabilityInferred(parameters = 0)
public final class AuthTokenInterceptor implements Interceptor {

    /**
     * Response "code" values grouped as unauthorized: HTTP-style 401 and the app code 42006.
     */
    @NotNull
    public final List<Integer> unauthorizedCodes = CollectionsKt.listOf(new Integer[]{401, 42006});

    @NotNull
    public final List<Integer> getUnauthorizedCodes() {
        return unauthorizedCodes;
    }

    @Override
    @NotNull
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // The token is read on every request, so a refreshed token applies to the next call.
        String token = DeviceIdentity.INSTANCE.getSessionId();
        builder.addHeader("Authorization", "Bearer " + token);
        Request authedRequest = builder.build();
        Response response = chain.proceed(authedRequest);
        if (response.isSuccessful()) {
            // peekBody copies the body, so the response returned below can still be read by later
            // handlers.
            ResponseBody body = response.peekBody(Long.MAX_VALUE);
            try {
                JSONObject json = new JSONObject(body.string());
                // optInt gives 0 when "code" is absent. A non-JSON body throws and is caught
                // below, and the response is still returned. An expired or invalid token ends the
                // stored session, so the next start opens the login screen.
                int code = json.optInt("code");
                if (unauthorizedCodes.contains(code)) {
                    DeviceIdentity.INSTANCE.clearSession(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }
}
