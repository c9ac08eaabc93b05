package app.net;

import Z7.l_2;

import a7.r_2;

import android.os.Build;

import androidx.compose.runtime.internal.StabilityInferred;

import app.device.DeviceIdentity;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the same device and client headers to every request, built from DeviceIdentity and
 * android.os.Build.
 */
@StabilityInferred(parameters = 1)
public final class DeviceHeadersInterceptor implements Interceptor {
    @Override
    @l_2
    public Response intercept(@l_2 Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder()
                .addHeader("Content-Type", "application/json; charset=UTF-8");

        DeviceIdentity deviceIdentity = DeviceIdentity.INSTANCE;
        deviceIdentity.getClass();
        builder.addHeader("CLIENT-PLATFORM-TYPE", DeviceIdentity.platformType);
        deviceIdentity.getClass();
        builder.addHeader("Channel", DeviceIdentity.channel);
        deviceIdentity.getClass();
        // String.valueOf turns the numeric level into header text.
        builder.addHeader("ENG-Level", String.valueOf(DeviceIdentity.engLevel));
        deviceIdentity.getClass();
        builder.addHeader("CLIENT-VERSION", DeviceIdentity.clientVersion);
        deviceIdentity.getClass();
        // The same deviceId is sent under both X-Device-Fingerprint and X-Device-Id.
        builder.addHeader("X-Device-Fingerprint", DeviceIdentity.deviceId);
        deviceIdentity.getClass();
        builder.addHeader("X-Device-Id", DeviceIdentity.deviceId);
        deviceIdentity.getClass();
        builder.addHeader("X-Device-Is", DeviceIdentity.deviceIs);
        // The value is built from Build.SUPPORTED_ABIS with "," as an argument.
        builder.addHeader(
                "X-Device-SupportedAbis",
                r_2.lh(Build.SUPPORTED_ABIS, ",", null, null, 0, null, null, 62, null)
        );
        builder.addHeader("X-Device-Manufacturer", Build.MANUFACTURER);
        builder.addHeader("X-Device-Bootloader", Build.BOOTLOADER);
        builder.addHeader("X-Device-Model", Build.MODEL);
        builder.addHeader("X-Device-Brand", Build.BRAND);
        builder.addHeader("X-Device-Device", Build.DEVICE);
        builder.addHeader("X-Device-Board", Build.BOARD);
        builder.addHeader("X-Device-Hardware", Build.HARDWARE);
        builder.addHeader("X-Device-Display", Build.DISPLAY);
        // SDK_INT is numeric, so it is converted to text for the header.
        builder.addHeader("X-Device-SDK", String.valueOf(Build.VERSION.SDK_INT));
        return chain.proceed(builder.build());
    }
}
