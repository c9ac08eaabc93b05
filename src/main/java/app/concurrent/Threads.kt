/*
 * Thread helpers: a ThreadLocal getter that stores a default on first use, and a thread factory
 * that applies optional settings and then may start the thread.
 */
package app.concurrent

public inline fun <T: Any> ThreadLocal<T>.getOrSet(default: () -> T): T {
	return get() ?: default().also(::set)
}

fun createThread(
	start: Boolean = true,
	daemon: Boolean = false,
	contextClassLoader: ClassLoader? = null,
	name: String? = null,
	priority: Int = -1,
	block: () -> Unit
): Thread {
	return object : Thread() {
		override fun run() : Unit = block()
	}.apply {
		if (daemon)
			isDaemon = true
		// A priority of zero or below, including the -1 default, keeps the inherited priority.
		if (priority > 0)
			setPriority(priority)
		if (name != null)
			setName(name)
		if (contextClassLoader != null)
			setContextClassLoader(contextClassLoader)
		if (start)
			start()
	}
}
