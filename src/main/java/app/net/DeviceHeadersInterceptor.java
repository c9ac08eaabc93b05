/*
 * Adds a fixed set of client and device headers to every outgoing request, then passes it on down
 * the chain. Values come from DeviceIdentity (platform, channel, English level, app version,
 * device id and signature) and from android.os.Build fields read on each call. addHeader appends
 * rather than replaces, so a header the request already has ends up with a second value.
 */
package app.net;

import org.jetbrains.annotations.NotNull;



import android.os.Build;

import androidx.compose.runtime.internal.StabilityInferred;

import app.device.DeviceIdentity;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@StabilityInferred(parameters = 1)
public final class DeviceHeadersInterceptor implements Interceptor {
    @Override
    @NotNull
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        // Sets this Content-Type on every request, including GETs and the multipart profile
        // upload, whatever body they carry.
        Request.Builder builder = request.newBuilder()
                .addHeader("Content-Type", "application/json; charset=UTF-8");

        builder.addHeader("CLIENT-PLATFORM-TYPE", DeviceIdentity.INSTANCE.getPlatform());
        builder.addHeader("Channel", DeviceIdentity.INSTANCE.getPlatformRegion());
        // The level is URL-encoded: header values must be ASCII.
        builder.addHeader("ENG-Level", android.net.Uri.encode(String.valueOf(DeviceIdentity.INSTANCE.getLevel())));
        builder.addHeader("CLIENT-VERSION", DeviceIdentity.INSTANCE.getAppVersion());
        // The same DeviceIdentity device id is sent under two header names.
        builder.addHeader("X-Device-Fingerprint", DeviceIdentity.INSTANCE.getDeviceId());
        builder.addHeader("X-Device-Id", DeviceIdentity.INSTANCE.getDeviceId());
        builder.addHeader("X-Device-Is", DeviceIdentity.INSTANCE.getDeviceIdSignature());
        // Joins the ABI array with commas, for example ["arm64-v8a", "armeabi-v7a"] becomes
        // "arm64-v8a,armeabi-v7a".
        builder.addHeader(
                "X-Device-SupportedAbis",
                String.join(",", Build.SUPPORTED_ABIS)
        );
        // These Build strings are sent without encoding. OkHttp throws IllegalArgumentException
        // for a header value that has characters outside printable ASCII.
        builder.addHeader("X-Device-Manufacturer", Build.MANUFACTURER);
        builder.addHeader("X-Device-Bootloader", Build.BOOTLOADER);
        builder.addHeader("X-Device-Model", Build.MODEL);
        builder.addHeader("X-Device-Brand", Build.BRAND);
        builder.addHeader("X-Device-Device", Build.DEVICE);
        builder.addHeader("X-Device-Board", Build.BOARD);
        builder.addHeader("X-Device-Hardware", Build.HARDWARE);
        builder.addHeader("X-Device-Display", Build.DISPLAY);
        // Sends the API level as a decimal string, for example 33 becomes "33".
        builder.addHeader("X-Device-SDK", String.valueOf(Build.VERSION.SDK_INT));
        return chain.proceed(builder.build());
    }
}
