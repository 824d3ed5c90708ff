// A stand-in of Paper's API for tests and the example: read access to persistent data.
package io.papermc.paper.persistence

import org.bukkit.NamespacedKey
import org.bukkit.persistence.PersistentDataType

interface PersistentDataContainerView {
    fun <P, C : Any> get(key: NamespacedKey, type: PersistentDataType<P, C>): C?
    fun <P, C : Any> getOrDefault(key: NamespacedKey, type: PersistentDataType<P, C>, defaultValue: C): C = get(key, type) ?: defaultValue
}
