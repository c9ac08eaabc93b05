/*
 * Turns two connection failures, a host that cannot be resolved and a failed TLS handshake, into a
 * synthetic response whose JSON body is a BaseResp carrying the exception message. Callers then
 * parse an error result instead of catching an exception. Any other IOException still propagates
 * out of intercept.
 */
package app.net;

import org.jetbrains.annotations.NotNull;

import androidx.compose.runtime.internal.StabilityInferred;

import app.model.BaseResp;
import app.model.Sentinels;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@StabilityInferred(parameters = 1)
public final class NetworkErrorInterceptor implements Interceptor {

    /**
     * Uses status 200 so that Retrofit treats the reply as a success and hands the body to its
     * converter. The status message "Host Not Found" is used for both failure types.
     */
    public final Response buildErrorResponse(Request request, Exception exception) {
        String message = exception.getMessage();
        // Falls back to a fixed message when the exception has no message of its own, so the body
        // never carries a null message.
        if (message == null) {
            message = "网络异常";
        }
        BaseResp<?> baseResponse = new BaseResp<>(Sentinels.UNSET_VALUE, message, null, false);
        // The body is serialized with a new Gson instance and labelled application/json, so it
        // decodes the same way as a real server reply.
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("Host Not Found")
                .body(
                        ResponseBody.Companion.create(
                                MediaType.Companion.get("application/json"),
                                new com.google.gson.Gson().toJson(baseResponse)
                        )
                )
                .build();
    }

    @Override
    @NotNull
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (UnknownHostException unknownHostException) {
            return buildErrorResponse(request, unknownHostException);
        } catch (SSLHandshakeException sslException) {
            return buildErrorResponse(request, sslException);
        }
    }
}
