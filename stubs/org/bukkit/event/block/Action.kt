// A stand-in of Paper's API for tests and the example: what a player's click did.
package org.bukkit.event.block

enum class Action { LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL }
