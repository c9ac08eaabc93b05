/*
 * Forwards proxy choices and connection-failure reports to the ProxySelector that was the JVM
 * default when this instance was built. If there is no such default, or it returns null, select
 * answers with a direct connection and connectFailed does nothing.
 */
package app.net;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.collections.CollectionsKt;

import androidx.compose.runtime.internal.StabilityInferred;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

@StabilityInferred(parameters = 0)
public final class DelegatingProxySelector extends ProxySelector {

    /**
     * Read once when the object is created. If this selector later becomes the default itself, the
     * field still holds the earlier selector, so calls do not loop back here.
     */
    public final ProxySelector systemProxySelector = ProxySelector.getDefault();

    @Override
    public void connectFailed(@NotNull URI uri, @Nullable SocketAddress address, @NotNull IOException exception) {
        ProxySelector proxySelector = systemProxySelector;
        if (proxySelector != null) {
            proxySelector.connectFailed(uri, address, exception);
        }
    }

    @Override
    @NotNull
    public List<Proxy> select(@NotNull URI uri) {
        ProxySelector proxySelector = systemProxySelector;
        if (proxySelector != null) {
            List<Proxy> proxies = proxySelector.select(uri);
            if (proxies != null) {
                return proxies;
            }
        }
        // A one-element list holding NO_PROXY tells the caller to connect directly rather than
        // fail.
        return CollectionsKt.listOf(Proxy.NO_PROXY);
    }
}
