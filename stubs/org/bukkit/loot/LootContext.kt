// A stand-in of Paper's API for tests and the example: where loot is rolled.
package org.bukkit.loot

import org.bukkit.Location

class LootContext(val location: Location)
