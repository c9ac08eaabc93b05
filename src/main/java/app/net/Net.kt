/*
 * Builds one Retrofit ApiService and caches it against the base URL it was made for. Each read of
 * api checks the system property again, and a changed value causes a new OkHttp client and service
 * to be built. The client sends every call through a fixed chain of interceptors, resolves hosts
 * over DNS-over-HTTPS wrapped in DnsWithFallback, and picks proxies through
 * DelegatingProxySelector. proceedOrFallback lets an interceptor return an error response instead
 * of throwing on I/O failure.
 */
package app.net

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.dnsoverhttps.DnsOverHttps
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * The app's HTTP client: Retrofit over OkHttp with Gson. The base URL is the system property
 * belrorix.base_url (default: this machine), so a test or a run points it at its own server.
 */
object Net {

    const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

    /**
     * Read on every access, so a property set at runtime takes effect on the next api read. The !!
     * cannot fail because a default is supplied. Retrofit rejects a base URL whose path lacks a
     * trailing slash, so custom values must end in "/".
     */
    val baseUrl: String get() = System.getProperty("belrorix.base_url", DEFAULT_BASE_URL)!!

    private var apiUrl: String? = null
    private var cachedApi: ApiService? = null

    /** Rebuilt when the base URL setting changes. */
    val api: ApiService
        /**
         * Synchronized so that threads seeing a changed URL do not build twice, and so that apiUrl
         * and cachedApi are always seen updated together.
         */
        @Synchronized get() {
            val url = baseUrl
            if (cachedApi == null || apiUrl != url) {
                cachedApi = Retrofit.Builder()
                    .baseUrl(url)
                    .client(client(url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService::class.java)
                apiUrl = url
            }
            // Non-null here, because the branch above assigns it whenever it was null.
            return cachedApi!!
        }

    private fun client(url: String): OkHttpClient {
        // Defaults to the base URL plus "dns-query", which also relies on that trailing slash.
        val dohUrl = System.getProperty("belrorix.doh_url", url + "dns-query")!!
        // The resolver has its own plain OkHttpClient, so DNS lookups skip the interceptors and
        // proxy selector set below.
        val dns = DnsOverHttps.Builder().client(OkHttpClient()).url(dohUrl.toHttpUrl()).build()
        // Application interceptors run in the order added, so NetworkErrorInterceptor wraps all
        // the later ones.
        return OkHttpClient.Builder()
            .addInterceptor(NetworkErrorInterceptor())
            .addInterceptor(DeviceHeadersInterceptor())
            .addInterceptor(AcceptLanguageInterceptor())
            .addInterceptor(AuthTokenInterceptor())
            .addInterceptor(ChainForwardingInterceptor())
            .dns(DnsWithFallback(dns))
            .proxySelector(DelegatingProxySelector())
            .build()
    }

    /** The address of one of the web pages (about, terms, privacy, feedback ...). */
    fun buildWwwUrl(page: String): String = baseUrl + "pages/" + page

    /** Proceeds with the request; an I/O failure comes back as the error envelope. */
    @JvmStatic
    fun proceedOrFallback(chain: Interceptor.Chain): Response =
        try {
            // Only IOException is caught here; any other exception still propagates to the caller.
            chain.proceed(chain.request())
        } catch (e: IOException) {
            // A new NetworkErrorInterceptor is made for each failure, and the error response is
            // built for the same request that failed.
            NetworkErrorInterceptor().buildErrorResponse(chain.request(), e)
        }
}
