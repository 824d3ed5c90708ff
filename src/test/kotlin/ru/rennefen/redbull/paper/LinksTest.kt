/*
 * Checks Red Bull's links to the outside on a simulated server: the resource pack sent on join,
 * the stats.yml ledger, bStats charts, the WorldAPI expansion, Plan, and the RedBullInfo object
 * Allay reads. Each link is started through server() or Host and driven with console give commands
 * and drinks. Most are checked again after stop, when the plugin must drop them. Private state
 * such as the metrics is reached through reflection.
 */
package ru.rennefen.redbull.paper

import com.djrapitops.plan.extension.ExtensionService
import com.rennefen.worldapi.expansion.v2.Expansion
import host.Host
import host.HostPlayer
import host.plain
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.util.HexFormat
import java.util.NoSuchElementException
import java.util.UUID
import java.util.logging.Level
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.bstats.charts.CustomChart
import org.junit.jupiter.api.Test

class LinksTest {
    /** Gives the player [cans] original cans and drinks them one by one. */
    private fun Host.drinks(player: HostPlayer, cans: Int = 1) {
        dispatch(console, "redbull give original ${player.name} $cans")
        repeat(cans) {
            // Selects the first of the 36 slots still holding an original can, since each can
            // takes its own slot.
            player.inventory.heldItemSlot = (0 until 36).first { player.inventory.getItem(it).id == "original" }
            player.drink()
        }
    }

    /**
     * Walks up from the object's class through its superclasses to the first one declaring the
     * field, opens it and reads it. firstNotNullOf throws if no class has it.
     */
    private fun Any.field(name: String): Any? = generateSequence<Class<*>>(javaClass) { it.superclass }
        .firstNotNullOf { runCatching { it.getDeclaredField(name) }.getOrNull() }.apply { isAccessible = true }.get(this)

    /** The plugin's bStats Metrics, null while it is not reporting. */
    private fun Host.metrics() = (plugin.field("metrics\$delegate") as Lazy<*>).value!!.field("metrics")

    @Test
    fun `a joining player is sent the pack from the release or the configured URL`() {
        val alex = server().join("Alex")
        val request = alex.resourcePacks.single()
        val pack = request.packs().single()
        val zip = File("target/classes/redbull-pack.zip").readBytes()
        // The pack id is the name-based UUID of "redbull", and its hash is the SHA-1 of the built
        // zip in hex. So the same build always sends the same pack.
        assertEquals(UUID.nameUUIDFromBytes("redbull".toByteArray()), pack.id())
        // The default URL is built from the release version, 1.0.0.
        assertEquals("https://packs.example/releases/download/v1.0.0/redbull-pack-1.0.0.zip", "${pack.uri()}")
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(zip)), pack.hash())
        assertFalse(request.required())
        assertEquals("Red Bull's cans need its resource pack", plain(request.prompt()!!))

        // A configured URL and required flag replace the release's pack.
        val configured = server(config = "resourcePack:\n  url: https://cdn.example/cans.zip\n  required: true\n").join("Alex")
        assertEquals("https://cdn.example/cans.zip", "${configured.resourcePacks.single().packs().single().uri()}")
        assertTrue(configured.resourcePacks.single().required())

        // A dev build, its version not x.y.z, has no release to send
        val dev = Files.createTempDirectory("dev").toFile()
        File("target/classes").copyRecursively(dev)
        // The version is rewritten only in a copy of the build, giving a dev build without
        // touching target/classes.
        File(dev, "paper-plugin.yml").run { writeText(readText().replace("version: '1.0.0'", "version: '1.0-dev'")) }
        val host = Host().apply { start(dev) }
        assertTrue(host.join("Alex").resourcePacks.isEmpty())
        assertTrue(host.logs.any { it.message.endsWith("is on: 26 cans, 23 recipes, no pack URL for a dev build") })
    }

    @Test
    fun `the ledger merges stats yml on enable and saves it every five minutes when changed`() {
        val host = Host()
        val file = File(host.dir, "plugins/RedBull/stats.yml").apply { parentFile.mkdirs() }
        // A ledger entry for a player who is not online must survive the merge.
        file.writeText("${UUID(0, 1)}:\n  name: Bob\n  cans: 7\n")
        host.start(File("target/classes"))
        val alex = host.join("Alex")
        host.drinks(alex)
        // Saves come every 6000 ticks, or five minutes. At 5999 the new drinker is not yet
        // written, and at 6000 he is.
        host.tick(5999)
        assertFalse("Alex" in file.readText())
        host.tick()
        val saved = file.readText()
        assertTrue("name: \"Bob\"\n  cans: 7\n" in saved)
        // One original can counts as 80 mg in the ledger.
        assertTrue("name: \"Alex\"\n  cans: 1\n  kinds:\n    \"original\": 1\n  caffeine: 80\n  overdoses: 0\n  flight: 0" in saved)
        // With nothing changed since the last save, 6000 more ticks and a stop do not write the
        // deleted file again.
        file.delete()
        host.tick(6000)
        host.stop()
        assertFalse(file.exists())

        // Unparsable YAML is moved aside as stats.yml.broken and logged as SEVERE.
        file.writeText("cans: [")
        val broken = Host(host.dir).apply { start(File("target/classes")) }
        assertTrue(File(file.path + ".broken").exists() && !file.exists())
        assertTrue(broken.logs.any { it.level == Level.SEVERE && it.message.startsWith("stats.yml has an error") })
    }

    @Test
    fun `bStats charts drain the counts, a failure warns once and metrics off stops it`() {
        val host = server()
        // Three cans make 120, past the limit, so the next tick brings one overdose death.
        host.drinks(host.join("Alex"), 3)
        host.tick()
        val charts = host.metrics()!!.field("metricsBase")!!.field("customCharts") as Set<*>
        assertEquals(setOf("cans_drunk", "cans_by_kind", "caffeine_mg", "overdose_deaths", "wing_flight_seconds"), charts.map { it!!.field("chartId") }.toSet())
        // Gives each chart's request JSON, or null when the chart has nothing to send.
        val sample = { charts.map { (it as CustomChart).getRequestJsonObject({ _, _ -> }, false)?.toString() } }
        assertEquals(
            listOf(
                """{"chartId":"caffeine_mg","data":{"value":240}}""",
                """{"chartId":"cans_by_kind","data":{"values":{"original":3}}}""",
                """{"chartId":"cans_drunk","data":{"value":3}}""",
                """{"chartId":"overdose_deaths","data":{"value":1}}""",
            ),
            sample().filterNotNull().sorted(),
        )
        // A second sample finds every chart empty, since reading drains the counts. The wing chart
        // had nothing to send from the start.
        assertTrue(sample().all { it == null })
        host.stop()
        // Stopping removes the metrics, and metrics: false never creates them.
        assertNull(host.metrics())
        assertNull(server(config = "metrics: false").metrics())

        // Unrelocated, the real bStats refuses to run: one warning, and the plugin goes on
        System.setProperty("bstats.relocatecheck", "true")
        // The property is restored in finally, so later servers run bStats normally.
        val failed = try { server() } finally { System.setProperty("bstats.relocatecheck", "false") }
        assertEquals(1, failed.logs.count { it.message.startsWith("bStats failed, Red Bull goes on without it") })
        assertTrue(failed.logs.any { "is on" in it.message })
    }

    @Test
    fun `WorldAPI answers the redbull expansion until disable, and nothing registers without it`() {
        val host = server("WorldAPI")
        val alex = host.join("Alex").also { host.drinks(it, 2) }.uniqueId
        host.drinks(host.join("Bob"))
        // Alex drank two cans and Bob one: 3 cans and 240 mg.
        assertTrue("players=2, cans=3, caffeine=240" in "${Expansion.call("redbull", "stats")}")
        // Alex, with 160 mg, comes before Bob, with 80.
        assertEquals(listOf("Alex", "Bob"), (Expansion.call("redbull", "drinkers?limit=3") as List<*>).map { it!!.field("name") })
        assertTrue("(player=$alex, name=Alex, cans=2, caffeine=160, overdoses=0, flightSeconds=0, favouriteKind=original, rank=1" in "${Expansion.call("redbull", "players/Alex")}")
        // The same player is found by UUID as by name.
        assertEquals("$alex", "${Expansion.call("redbull", "players/$alex")!!.field("player")}")
        assertTrue("totalPlayers=2, drinkers=[Placing(place=1, player=PlayerRef(uuid=$alex, name=Alex), value=160)" in "${Expansion.call("redbull", "leaderboards/caffeine")}")
        // An unknown name fails with NoSuchElementException.
        assertFailsWith<NoSuchElementException> { Expansion.call("redbull", "players/Nobody") }
        host.stop()
        assertFalse(Expansion.registered("redbull"))
        // A server without WorldAPI registers nothing.
        server()
        assertFalse(Expansion.registered("redbull"))
    }

    @Test
    fun `Plan gets the ledger's numbers on each drink and overdose`() {
        val host = server("Plan")
        val pia = host.join("Pia")
        host.drinks(pia)
        // One can gives 80 mg, no overdose, no flight, and original as the favourite.
        assertEquals(mapOf("Cans drunk" to 1L, "Caffeine, mg" to 80L, "Overdose deaths" to 0L, "Seconds of flight" to 0L, "Favourite can" to "original"), ExtensionService.values("Red Bull", pia.uniqueId))
        host.drinks(pia, 2)
        // Two more cans make 120, and the death comes on the next tick and reaches Plan.
        host.tick()
        assertEquals(1L, ExtensionService.values("Red Bull", pia.uniqueId)["Overdose deaths"])
    }

    @Test
    fun `RedBullInfo tells Allay the version and online players until disable`() {
        val host = server()
        // The object is loaded through the plugin's class loader and called by reflection, so the
        // test reads the instance the running plugin fills in.
        val info = host.plugin.javaClass.classLoader.loadClass("ru.rennefen.redbull.core.RedBullInfo").getField("INSTANCE").get(null)
        val alex = host.join("Alex")
        host.drinks(alex)
        val gone = host.join("Gone").also(host::quit).uniqueId
        assertEquals("1.0.0", info.call("getVersion"))
        assertEquals(true, info.call("getPaper"))
        val players = info.call("getPlayers")!!
        // The live level is in caffeine points, 40 for one can. allTime counts 80 mg and gives the
        // favourite as a namespaced id, while the collection holds bare ids.
        assertEquals(40.0, players.call("caffeine", alex.uniqueId)!!.field("level"))
        assertEquals(setOf("original"), players.call("collection", alex.uniqueId))
        assertEquals("AllTime(cans=1, caffeine=80, overdoses=0, flightSeconds=0, favourite=redbull:original)", "${players.call("allTime", alex.uniqueId)}")
        // A player who has left gets null from all three.
        for (ask in listOf("caffeine", "collection", "allTime")) assertNull(players.call(ask, gone))
        host.stop()
        // After stop the players are cleared, so Allay sees none.
        assertNull(info.call("getPlayers"))
    }
}
