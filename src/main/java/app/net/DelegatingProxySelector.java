package app.net;

import Z7.l_2;
import Z7.m_2;

import a7.x_2;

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
     * Captured once, at construction. It may be null, which both methods below allow for.
     */
    public final ProxySelector systemProxySelector = ProxySelector.getDefault();

    @Override
    public void connectFailed(@l_2 URI uri, @m_2 SocketAddress address, @l_2 IOException exception) {
        ProxySelector proxySelector = systemProxySelector;
        if (proxySelector != null) {
            proxySelector.connectFailed(uri, address, exception);
        }
    }

    @Override
    @l_2
    public List<Proxy> select(@l_2 URI uri) {
        ProxySelector proxySelector = systemProxySelector;
        if (proxySelector != null) {
            List<Proxy> proxies = proxySelector.select(uri);
            if (proxies != null) {
                return proxies;
            }
        }
        // Used when there is no system selector or it returns null. NO_PROXY means a direct
        // connection.
        return x_2.k(Proxy.NO_PROXY);
    }
}
