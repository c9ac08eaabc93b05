/*
 * Wraps a lambda with a TimerTask receiver as a TimerTask that runs it.
 */
package app.concurrent

import java.util.TimerTask

@PublishedApi
internal class TimerTaskAction(val action: TimerTask.() -> Unit) : TimerTask() {
	override fun run() : Unit = action()
}
