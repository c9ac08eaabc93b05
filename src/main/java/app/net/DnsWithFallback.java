/*
 * Resolves host names with the system resolver first and falls back to the DNS-over-HTTPS resolver
 * only when the system lookup throws. A successful system result is logged under the "dns" tag and
 * returned as it is, even if the list is empty. The fallback's result is returned without logging.
 */
package app.net;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;

import androidx.compose.runtime.internal.StabilityInferred;

import java.net.InetAddress;
import java.util.List;

import okhttp3.Dns;
import okhttp3.dnsoverhttps.DnsOverHttps;

import timber.log.Timber;

@StabilityInferred(parameters = 0)
public final class DnsWithFallback implements Dns {

    @NotNull
    public final DnsOverHttps dnsOverHttps;

    public DnsWithFallback(@NotNull DnsOverHttps dnsOverHttps) {
        this.dnsOverHttps = dnsOverHttps;
    }

    @Override
    @NotNull
    public List<InetAddress> lookup(@NotNull String hostname) {
        try {
            List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
            // Timber.tag applies only to the next log call on the current thread, so it has to
            // come right before Timber.d.
            Timber.tag("dns");
            Timber.d("--------> " + addresses);
            return addresses;
        } catch (Exception firstError) {
            firstError.printStackTrace();
            try {
                return dnsOverHttps.lookup(hostname);
            } catch (Exception fallbackError) {
                fallbackError.printStackTrace();
                // Reached when both lookups throw. Any exception is caught, so lookup returns
                // an empty list instead of throwing.
                return CollectionsKt.emptyList();
            }
        }
    }
}
