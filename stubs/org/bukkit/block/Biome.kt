// A stand-in of Paper's API for tests and the example: a biome, known by its key.
package org.bukkit.block

import org.bukkit.Keyed

interface Biome : Keyed
