/*
 * Classifies a (previous, current) network type pair: losing a connection, or going from NONE to
 * WIFI or MOBILE.
 */
package app.network

fun isDisconnection(change: Pair<String, String>): Boolean {
    return change.first != NetworkMonitor.TYPE_NONE && change.second == NetworkMonitor.TYPE_NONE
}

fun isConnection(change: Pair<String, String>): Boolean {
    return change.first == NetworkMonitor.TYPE_NONE && (change.second == NetworkMonitor.TYPE_WIFI || change.second == NetworkMonitor.TYPE_MOBILE)
}
