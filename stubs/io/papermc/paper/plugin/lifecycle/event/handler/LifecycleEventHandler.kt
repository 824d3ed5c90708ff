// A stand-in of Paper's API for tests and the example: a lifecycle event handler.
package io.papermc.paper.plugin.lifecycle.event.handler

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent

fun interface LifecycleEventHandler<E : LifecycleEvent> {
    fun run(event: E)
}
