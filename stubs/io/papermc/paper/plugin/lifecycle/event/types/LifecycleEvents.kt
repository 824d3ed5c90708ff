// A stand-in of Paper's API for tests and the example: lifecycle event types, datapack discovery among them.
package io.papermc.paper.plugin.lifecycle.event.types

import io.papermc.paper.datapack.DatapackRegistrar
import io.papermc.paper.plugin.bootstrap.BootstrapContext
import io.papermc.paper.plugin.lifecycle.event.*
import io.papermc.paper.plugin.lifecycle.event.registrar.RegistrarEvent

interface LifecycleEventType<O : LifecycleEventOwner, E : LifecycleEvent> {
    val name: String

    interface Prioritizable<O : LifecycleEventOwner, E : LifecycleEvent> : LifecycleEventType<O, E>
}

object LifecycleEvents {
    @JvmField val DATAPACK_DISCOVERY: LifecycleEventType.Prioritizable<BootstrapContext, RegistrarEvent<DatapackRegistrar>> =
        object : LifecycleEventType.Prioritizable<BootstrapContext, RegistrarEvent<DatapackRegistrar>> {
            override val name = "datapack_discovery"
        }
}
