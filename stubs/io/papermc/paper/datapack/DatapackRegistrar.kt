// A stand-in of Paper's API for tests and the example: discovering a data pack a plugin ships.
package io.papermc.paper.datapack

import io.papermc.paper.plugin.lifecycle.event.registrar.Registrar
import java.net.URI

interface DatapackRegistrar : Registrar {
    fun discoverPack(uri: URI, id: String): DiscoveredDatapack?
}

interface DiscoveredDatapack {
    val name: String
}
