// A stand-in of Paper's API for tests and the example: how an item is used.
package io.papermc.paper.datacomponent.item.consumable

enum class ItemUseAnimation { NONE, EAT, DRINK }
