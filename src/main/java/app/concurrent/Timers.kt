package app.concurrent

import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Schedule the specified [action] repeatedly until its cancelled or the corresponding timer is cancelled.
 *
 * @param name the name of the new timer.
 * @param daemon a flag indicating if the created timer should work as a daemon thread or not, defaults to `false`.
 * @param initialDelay the delay in milliseconds before task is to be executed.
 * @param period the time in milliseconds between successive task executions.
 * @param action the timer action to execute.
 *
 * @return the newly created timer performing the given task.
 */
public inline fun fixedRateTimer(name: String? = null, daemon: Boolean = false,
                          initialDelay: Long = 0, period: Long, noinline action: TimerTask.() -> Unit): Timer {
	// Timer starts its thread on creation; unless it is a daemon, it keeps the JVM alive until
	// cancel() is called.
	val timer = newTimer(name, daemon)
	// Fixed rate: with period 1000, a run that starts late at 1300 still has the next run at 2000.
	timer.scheduleFixedRate(initialDelay, period, action)
	return timer
}

/**
 * Schedule the specified [action] repeatedly until its cancelled or the corresponding timer is cancelled.
 *
 * @param name the name of the new timer.
 * @param daemon a flag indicating if the created timer should work as a daemon thread or not, defaults to `false`.
 * @param startAt the time at which the task is to be executed for the first time.
 * @param period the time in milliseconds between successive task executions.
 * @param action the timer action to execute.
 *
 * @return the newly created timer performing the given task.
 */
public inline fun fixedRateTimerAt(name: String? = null, daemon: Boolean = false,
                            startAt: Date, period: Long, noinline action: TimerTask.() -> Unit): Timer {
	val timer = newTimer(name, daemon)
	// If startAt is already past, the missed runs execute in quick succession to catch up.
	timer.scheduleFixedRateAt(startAt, period, action)
	return timer
}

/**
 * Schedule the specified [action] repeatedly until its cancelled or the corresponding timer is cancelled.
 *
 * @param name the name of the new timer.
 * @param daemon a flag indicating if the created timer should work as a daemon thread or not, defaults to `false`.
 * @param initialDelay the delay in milliseconds before task is to be executed.
 * @param period the time in milliseconds between successive task executions.
 * @param action the timer action to execute.
 *
 * @return the newly created timer performing the given task.
 */
public inline fun timer(name: String? = null, daemon: Boolean = false,
                 initialDelay: Long = 0, period: Long, noinline action: TimerTask.() -> Unit): Timer {
	val timer = newTimer(name, daemon)
	// Fixed delay: each run is timed from the previous start, so with period 1000 a run starting
	// at 1300 sets the next at 2300.
	timer.scheduleRepeating(initialDelay, period, action)
	return timer
}

/**
 * Schedule the specified [action] repeatedly until its cancelled or the corresponding timer is cancelled.
 *
 * @param name the name of the new timer.
 * @param daemon a flag indicating if the created timer should work as a daemon thread or not, defaults to `false`.
 * @param startAt the time at which the task is to be executed for the first time.
 * @param period the time in milliseconds between successive task executions.
 * @param action the timer action to execute.
 *
 * @return the newly created timer performing the given task.
 */
public inline fun timerAt(name: String? = null, daemon: Boolean = false,
                   startAt: Date, period: Long, noinline action: TimerTask.() -> Unit): Timer {
	val timer = newTimer(name, daemon)
	// A startAt in the past starts the first run immediately.
	timer.scheduleRepeatingAt(startAt, period, action)
	return timer
}

/**
 * Internal but published so the public inline functions above can call it.
 */
@PublishedApi
internal fun newTimer(name: String?, daemon: Boolean): Timer {
	// Without a name, Timer generates its own thread name.
	return if (name == null) Timer(daemon) else Timer(name, daemon)
}

/**
 * Schedule the specified [action] on this [Timer].
 *
 * The [action] is run repeatedly with the specified [period] in milliseconds between successive task executions.
 *
 * @param initialDelay the delay in milliseconds before task is to be executed.
 * @param period the time in milliseconds between successive task executions.
 * @return [TimerTask] scheduled for execution
 */
public inline fun Timer.scheduleRepeating(initialDelay: Long, period: Long, noinline action: TimerTask.() -> Unit): TimerTask {
	// The task is returned so it alone can be cancelled while the timer keeps running.
	val t = timerTask(action)
	// Timer throws IllegalArgumentException for a negative delay or a period of zero or less.
	this.schedule(t, initialDelay, period)
	return t
}

/**
 * Schedule the specified [action] on this [Timer].
 *
 * The [action] will be run exactly once after the specified [delay] in milliseconds.
 *
 * @param delay the delay in milliseconds before task is to be executed.
 * @return [TimerTask] scheduled for execution
 */
public inline fun Timer.scheduleOnce(delay: Long, noinline action: TimerTask.() -> Unit): TimerTask {
	val t = timerTask(action)
	this.schedule(t, delay)
	return t
}

/**
 * Schedule the specified [action] on this [Timer].
 *
 * The [action] is run repeatedly with the specified [period] in milliseconds between successive task executions.
 *
 * @param time the date and time at which the task is to be executed for the first time.
 * @param period the time in milliseconds between successive task executions.
 * @return [TimerTask] scheduled for execution
 */
public inline fun Timer.scheduleRepeatingAt(time: Date, period: Long, noinline action: TimerTask.() -> Unit): TimerTask {
	val t = timerTask(action)
	this.schedule(t, time, period)
	return t
}

/**
 * Schedule the specified [action] on this [Timer].
 *
 * The [action] will be run exactly once at the specified [time].
 *
 * @param time the date and time at which the task is to be executed for the first time.
 * @return [TimerTask] scheduled for execution
 */
public inline fun Timer.scheduleOnceAt(time: Date, noinline action: TimerTask.() -> Unit): TimerTask {
	val t = timerTask(action)
	// A time already past runs the task immediately.
	this.schedule(t, time)
	return t
}

/**
 * Schedule the specified [action] with fixed rate on this [Timer].
 *
 * The [action] is run repeatedly with the specified [period] in milliseconds between successive task executions.
 *
 * @param initialDelay the delay in milliseconds before task is to be executed.
 * @param period the time in milliseconds between successive task executions.
 * @return [TimerTask] scheduled for execution
 */
public inline fun Timer.scheduleFixedRate(initialDelay: Long, period: Long, noinline action: TimerTask.() -> Unit): TimerTask {
	val t = timerTask(action)
	this.scheduleAtFixedRate(t, initialDelay, period)
	return t
}

/**
 * Schedule the specified [action] with fixed rate on this [Timer].
 *
 * The [action] is run repeatedly with the specified [period] in milliseconds between successive task executions.
 *
 * @param time the date and time at which the task is to be executed for the first time.
 * @param period the time in milliseconds between successive task executions.
 * @return [TimerTask] scheduled for execution
 */
public inline fun Timer.scheduleFixedRateAt(time: Date, period: Long, noinline action: TimerTask.() -> Unit): TimerTask {
	val t = timerTask(action)
	this.scheduleAtFixedRate(t, time, period)
	return t
}

/**
 * A TimerTask can be scheduled only once, so each call builds a fresh one.
 */
public inline fun timerTask(noinline action: TimerTask.() -> Unit): TimerTask {
	return TimerTaskAction(action)
}
