// A stand-in of Paper's API for tests and the example: events and how listeners mark their handlers.
package org.bukkit.event

abstract class Event

interface Listener

interface Cancellable {
    var isCancelled: Boolean
}

enum class EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler(val priority: EventPriority = EventPriority.NORMAL, val ignoreCancelled: Boolean = false)
