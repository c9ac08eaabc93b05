package app.net;

import Z7.l_2;

import a7.K_2;

import androidx.compose.runtime.internal.StabilityInferred;

import java.net.InetAddress;
import java.util.List;

import okhttp3.Dns;
import okhttp3.dnsoverhttps.DnsOverHttps;

import timber.log.Timber;

@StabilityInferred(parameters = 0)
public final class DnsWithFallback implements Dns {

    @l_2
    public final DnsOverHttps dnsOverHttps;

    public DnsWithFallback(@l_2 DnsOverHttps dnsOverHttps) {
        this.dnsOverHttps = dnsOverHttps;
    }

    /**
     * System DNS is tried first. DnsOverHttps is tried only if that throws.
     */
    @Override
    @l_2
    public List<InetAddress> lookup(@l_2 String hostname) {
        try {
            List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
            Timber.Forest forest = Timber.Forest;
            forest.H("dns");
            // Only results from system DNS are logged.
            forest.k("--------> " + addresses);
            return addresses;
        } catch (Exception firstError) {
            firstError.printStackTrace();
            try {
                return dnsOverHttps.lookup(hostname);
            } catch (Exception fallbackError) {
                fallbackError.printStackTrace();
                // Reached when both lookups throw. Any exception is caught, so lookup returns
                // K_2.a instead of throwing.
                return K_2.a;
            }
        }
    }
}
