// A stand-in of Paper's API for tests and the example: a plugin's bootstrapper and what it is given.
package io.papermc.paper.plugin.bootstrap

import io.papermc.paper.plugin.lifecycle.event.*

interface PluginBootstrap {
    fun bootstrap(context: BootstrapContext)
}

interface BootstrapContext : LifecycleEventOwner {
    val lifecycleManager: LifecycleEventManager<BootstrapContext>
}
