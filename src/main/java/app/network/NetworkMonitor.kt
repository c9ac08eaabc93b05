package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

object NetworkMonitor {

    // Constantes para tipos de red
    const val TAG = "a"
    const val TYPE_WIFI = "WIFI"
    const val TYPE_MOBILE = "MOBILE"
    const val TYPE_NONE = "NONE"

    // Tipo actual y último cambio con transiciones
    var currentType = TYPE_WIFI
    /**
     * These WIFI defaults hold until the coroutine in startMonitoring overwrites them.
     */
    var lastChange = Pair(TYPE_WIFI, TYPE_WIFI)

    // Emitidor para el tipo de red actual
    val typeFlow = MutableSharedFlow<String>()

    // Emitidor para transiciones (previo → actual)
    val changeFlow = MutableSharedFlow<Pair<String, String>>()

    // Emisor para el estado de conexión
    val connectedFlow = MutableStateFlow(false)

    // Obtiene el tipo de red actual
    fun getNetworkType(context: Context): String {
        // Returns values outside the TYPE_ constants when there is no network or another
        // transport.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return "NO_NETWORK"

        val network = cm.activeNetwork ?: return "NO_NETWORK"
        val capabilities = cm.getNetworkCapabilities(network) ?: return "NO_NETWORK"

        return when {
            // WIFI is checked first, so a network with both transports reports WIFI.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> TYPE_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> TYPE_MOBILE
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "UNKNOWN"
        }
    }

    // Inicia la observación de cambios de conectividad
    fun startMonitoring(context: Context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        cm?.registerDefaultNetworkCallback(TypeCallback(context))

        // Actualizar el tipo inicial en el emisor
        MainScope().launch {
            // Connected but not WIFI counts as MOBILE; an ethernet-only network is not connected
            // here and gives NONE.
            currentType = if (isConnected(context)) {
                if (isWifi(context)) TYPE_WIFI else TYPE_MOBILE
            } else {
                TYPE_NONE
            }

            typeFlow.emit(currentType)
            // A same-type pair, so neither isConnection nor isDisconnection matches it.
            lastChange = Pair(currentType, currentType)
            changeFlow.emit(lastChange)
        }
    }

    // Verifica si hay conexión a Internet
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false

        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network)

        return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
    }

    // Verifica si es conexión WiFi
    fun isWifi(context: Context): Boolean {
        return getNetworkType(context) == TYPE_WIFI
    }

    class TypeCallback(val context: Context) : ConnectivityManager.NetworkCallback() {
        // Publica un cambio en el flujo
        fun publishChange(previousType: String, newType: String) {
            // Types are captured at call time, so each launch emits its own event whatever
            // currentType later holds.
            MainScope().launch {
                typeFlow.emit(newType)

                if (previousType != newType) {
                    lastChange = Pair(previousType, newType)
                    changeFlow.emit(lastChange)
                }
            }
        }

        // En el evento onAvailable
        override fun onAvailable(network: Network) {
            val previousType = currentType

            // Determinar el tipo actual de manera precisa
            currentType = if (isWifi(context)) {
                TYPE_WIFI
            } else {
                TYPE_MOBILE
            }

            publishChange(previousType, currentType)
        }

        // En el evento onLost: sin red, el tipo pasa a NONE y se emite el cambio
        override fun onLost(network: Network) {
            val previousType = currentType
            currentType = TYPE_NONE
            publishChange(previousType, TYPE_NONE)
        }

        // En el evento onCapabilitiesChanged: actualiza el tipo y
        // emite el cambio
        override fun onCapabilitiesChanged(
            network: Network,
            capabilities: NetworkCapabilities
        ) {
            // Actualizar el tipo y emitir el cambio
            when {
                // Repeated callbacks with the same type re-emit on typeFlow only; other transports
                // leave currentType unchanged.
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    val previousType = currentType
                    currentType = TYPE_WIFI
                    publishChange(previousType, TYPE_WIFI)
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    val previousType = currentType
                    currentType = TYPE_MOBILE
                    publishChange(previousType, TYPE_MOBILE)
                }
            }
        }
    }
}
