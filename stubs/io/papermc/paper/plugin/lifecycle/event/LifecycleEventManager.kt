// A stand-in of Paper's API for tests and the example: lifecycle events and their manager.
package io.papermc.paper.plugin.lifecycle.event

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType

interface LifecycleEvent

interface LifecycleEventOwner

interface LifecycleEventManager<O : LifecycleEventOwner> {
    fun <E : LifecycleEvent> registerEventHandler(eventType: LifecycleEventType<in O, out E>, handler: LifecycleEventHandler<in E>)
}
