// A stand-in of Paper's API for tests and the example: a lifecycle event that hands out a registrar.
package io.papermc.paper.plugin.lifecycle.event.registrar

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent

interface Registrar

interface RegistrarEvent<R : Registrar> : LifecycleEvent {
    fun registrar(): R
}
