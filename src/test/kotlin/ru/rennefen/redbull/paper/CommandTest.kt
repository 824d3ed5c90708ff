/*
 * Drives the /redbull command on a simulated server: the collection menu for players, the admin
 * menu for operators, give, caffeine and tab completion. The helpers read the open top inventory
 * and list the player's stacks as "id xN". They also fire a click and read the console's last
 * message as plain text. Each test gets its own server from server().
 */
package ru.rennefen.redbull.paper

import host.HostInventory
import host.HostPlayer
import host.View
import host.plain
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.bukkit.NamespacedKey
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.persistence.PersistentDataType
import org.junit.jupiter.api.Test

class CommandTest {
    private val host = server()

    private val HostPlayer.menu get() = openInventory.topInventory as HostInventory
    private val HostPlayer.items get() = inventory.contents.filterNotNull().map { "${it.id} x${it.amount}" }
    /**
     * Returns whether the click ended up cancelled.
     */
    private fun HostPlayer.click(slot: Int, type: ClickType = ClickType.LEFT) = host.call(InventoryClickEvent(openInventory, slot, type)).isCancelled
    private fun said() = plain(host.console.messages.last())
    private fun caffeine() = host.dispatch(host.console, "redbull caffeine Alex").let { said() }

    @Test
    fun `redbull opens the collection menu for a player and tells the console its usage`() {
        val steve = host.join("Steve")
        host.dispatch(host.console, "redbull give sugarfree Steve")
        host.dispatch(steve, "redbull")
        val menu = steve.menu
        // The menu has 36 slots, with the 26 cans in the first 26 whether found or not.
        assertEquals(36, menu.size)
        assertEquals("Red Bull: 1 of 26 found", plain(menu.title!!))
        assertEquals("sugarfree", menu.getItem(1).id)
        // A can not yet found still takes its slot, shown as an empty can named ???.
        val locked = menu.getItem(0)!!
        assertEquals("empty_can", locked.id)
        assertEquals("???", plain(locked.effectiveName()))
        assertEquals(26, menu.contents.count { it != null })
        host.dispatch(host.console, "redbull")
        assertTrue(said().startsWith("/redbull · /redbull give <item>"))
    }

    @Test
    fun `the admin menu hands one, a stack, drops the overflow and records the can`() {
        val alex = host.join("Alex", op = true)
        host.dispatch(alex, "redbull")
        val menu = alex.menu
        // An operator sees all 26 cans, each once, and six more items in slots 27 to 32.
        assertEquals(26, (0 until 26).mapNotNull { menu.getItem(it).id }.distinct().size)
        assertEquals(listOf("empty_can", "winged_can", "crumpled_can", "bull_bile", "crude_taurine", "taurine"), (27 until 33).map { menu.getItem(it).id })
        assertTrue(alex.click(0))
        // A left click hands one item and a shift-left click a full stack, here 16 empty cans.
        // Only the drinkable can is recorded as collected.
        assertTrue(alex.click(27, ClickType.SHIFT_LEFT))
        assertEquals(listOf("original x1", "empty_can x16"), alex.items)
        assertEquals(listOf("original"), alex.collected)
        alex.click(28)
        alex.isGliding = true
        assertTrue(alex.getAdvancementProgress(host.advancements[NamespacedKey("redbull", "wings")]!!).isDone)
        // The inventory already holds 3 stacks, leaving 33 free slots. So 34 stacks of 64 taurine
        // leave exactly one stack on the ground.
        repeat(34) { alex.click(32, ClickType.SHIFT_LEFT) }
        assertEquals(listOf("taurine x64"), host.world.items.map { "${it.itemStack.id} x${it.itemStack.amount}" })
    }

    @Test
    fun `clicks below the menu, non-admin clicks and drags are cancelled and hand nothing`() {
        val alex = host.join("Alex", op = true)
        val steve = host.join("Steve")
        host.dispatch(alex, "redbull give taurine")
        host.dispatch(alex, "redbull")
        host.dispatch(steve, "redbull")
        // Slot 36 is past the 36-slot menu, in the player's own inventory, yet the click is
        // cancelled too.
        assertTrue(alex.click(36))
        assertTrue(steve.click(0))
        assertTrue(host.call(InventoryDragEvent(alex.openInventory)).isCancelled)
        assertEquals(listOf("taurine x1"), alex.items + steve.items)
        // A click in some other 27-slot inventory is left alone, so only the menu's own view is
        // guarded.
        assertFalse(host.call(InventoryClickEvent(View(HostInventory(27, null), alex.inventory, alex), 0, ClickType.LEFT)).isCancelled)
    }

    @Test
    fun `redbull give hands the amount to the player and tells the sender`() {
        val alex = host.join("Alex", op = true)
        host.dispatch(host.console, "redbull give original Alex 500")
        // 500 is clamped to 64. Originals take one slot each, so 36 fill the inventory and 28 are
        // dropped.
        assertEquals("Gave 64 Red Bull Energy Drink to Alex", said())
        assertEquals(36, alex.items.size)
        assertEquals(28, host.world.items.size)
        assertEquals(listOf("original"), alex.collected)
    }

    @Test
    fun `give clamps or defaults the amount, rejects unknown items and players, and completes`() {
        val alex = host.join("Alex", op = true)
        val steve = host.join("Steve")
        // An empty, zero or non-numeric amount gives one each time, hence three taurine.
        for (amount in listOf("", "0", "x")) host.dispatch(alex, "redbull give taurine Alex $amount")
        assertEquals(listOf("taurine x3"), alex.items)
        host.dispatch(alex, "redbull give cola")
        assertEquals("No Red Bull item cola", plain(alex.messages.last()))
        host.dispatch(alex, "redbull give taurine Nobody")
        // An unknown player name gets the usage text rather than a message of its own.
        assertTrue(plain(alex.messages.last()).startsWith("/redbull ·"))
        assertEquals(listOf("give", "caffeine"), host.suggest(alex, "redbull "))
        assertEquals(listOf("sugarfree", "summer"), host.suggest(alex, "redbull give su"))
        assertEquals(listOf("Steve"), host.suggest(alex, "redbull give taurine S"))
        assertEquals(listOf("Alex", "Steve"), host.suggest(alex, "redbull caffeine "))
        // A non-operator cannot give. They get the collection menu instead of the admin one and
        // see no completions.
        host.dispatch(steve, "redbull give taurine Steve 5")
        assertEquals(emptyList(), steve.items)
        assertEquals("Red Bull: 0 of 26 found", plain(steve.menu.title!!))
        assertEquals(emptyList(), host.suggest(steve, "redbull "))
    }

    @Test
    fun `redbull caffeine tells the level of the limit and the stage`() {
        val alex = host.join("Alex")
        host.dispatch(host.console, "redbull give original Alex")
        alex.drink()
        host.tick(120)
        // One can is 40, and 120 ticks at one point per 240 ticks take off 0.5.
        assertEquals("Alex: caffeine 39.5 of 100, calm", caffeine())
        // Only the level is overwritten, so reading it takes off the same 0.5 again. 129.5 is past
        // the limit of 100.
        alex.persistentDataContainer.set(NamespacedKey("redbull", "caffeine"), PersistentDataType.DOUBLE, 130.0)
        assertEquals("Alex: caffeine 129.5 of 100, about to crash", caffeine())
        host.dispatch(host.console, "redbull caffeine")
        assertTrue(said().startsWith("/redbull ·"))
    }
}
