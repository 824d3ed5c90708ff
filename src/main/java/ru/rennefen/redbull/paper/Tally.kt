package ru.rennefen.redbull.paper

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import com.charleskorn.kaml.Yaml
import com.charleskorn.kaml.YamlConfiguration
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/**
 * The lifetime ledger, on disk: per player the cans, per-kind counts, caffeine,
 * overdoses, and flight time. Every drink, crash and glide adds to it. The file
 * is plain YAML.
 *
 * [save] is synchronized and skips when nothing has changed.
 */
class Tally(private val file: File) {

    private val players = ConcurrentHashMap<UUID, Drinker>()

    private val dirty = AtomicBoolean()

    fun drank(player: UUID, name: String, kind: String, milligrams: Long) = update(player, name) { d ->
        d.copy(
            cans = d.cans + 1,
            kinds = d.kinds + (kind to ((d.kinds[kind] ?: 0L) + 1)),
            caffeine = d.caffeine + milligrams
        )
    }

    fun caffeine(player: UUID, name: String, milligrams: Long) = update(player, name) { d ->
        d.copy(caffeine = d.caffeine + milligrams)
    }

    fun overdose(player: UUID, name: String) = update(player, name) { d ->
        d.copy(overdoses = d.overdoses + 1)
    }

    fun glided(player: UUID, name: String, millis: Long) {
        if (millis > 0) update(player, name) { d -> d.copy(flight = d.flight + millis) }
    }

    /**
     * Every change goes through here. The player's last seen name is stamped on each time, so
     * lookups by name follow renames.
     */
    private fun update(player: UUID, name: String, change: (Drinker) -> Drinker) {
        // compute runs the change atomically for this key, so two drinks landing at once both
        // count.
        players.compute(player) { _, current -> change(current ?: Drinker()).copy(name = name) }
        // Set only after the map holds the change, so a save that clears the flag will also see
        // the change.
        dirty.set(true)
    }

    /** A lifetime tally, or a blank one for a player who never drank. */
    fun of(player: UUID): Drinker = players[player] ?: Drinker()

    /** A player by UUID, or, failing that, by name (case-insensitively). */
    fun find(raw: String): UUID? {
        // Any string that parses as a UUID is returned as is, even if no player with it is on the
        // ledger.
        val direct = runCatching { UUID.fromString(raw) }.getOrNull()
        return direct
            ?: players.entries.firstOrNull { it.value.name.equals(raw, ignoreCase = true) }?.key
    }

    /** A loose copy of everyone at once. */
    fun all(): Map<UUID, Drinker> = HashMap(players)

    /** The whole lifetime as one row: every player's tally piled together. */
    fun total(): Drinker = players.values.fold(Drinker()) { sum, d ->
        Drinker(
            cans = sum.cans + d.cans,
            kinds = (sum.kinds.keys + d.kinds.keys).associateWith { (sum.kinds[it] ?: 0L) + (d.kinds[it] ?: 0L) },
            caffeine = sum.caffeine + d.caffeine,
            overdoses = sum.overdoses + d.overdoses,
            flight = sum.flight + d.flight
        )
    }

    /**
     * A board: the [limit] highest by [score], skipping the blanks, and how many
     * actually had one. Ties on the number fall back to cans drunk.
     */
    fun board(limit: Int, score: (Drinker) -> Long): Pair<List<Pair<UUID, Drinker>>, Int> {
        val ranked = players.entries
            .map { it.key to it.value }
            .filter { score(it.second) > 0 }
            .sortedWith(compareByDescending<Pair<UUID, Drinker>> { score(it.second) }.thenByDescending { it.second.cans })
        // The count is every player who scored above zero, not just the ones within the limit.
        return ranked.take(limit) to ranked.size
    }

    /** Picks the ledger up from disk. */
    fun load() {
        if (!file.exists()) return

        val onDisk = yaml.decodeFromString(SERIALIZER, file.readText())
        // Merges into what is already in memory. A key that is not a valid UUID throws and stops
        // the load.
        players.putAll(onDisk.mapKeys { UUID.fromString(it.key) })
    }

    /** Writes the ledger atomically, and only when something actually changed. */
    @Synchronized
    fun save(): Boolean {
        // Cleared before writing. A change made during the write sets it again, so the next save
        // writes that change.
        if (!dirty.getAndSet(false)) return false

        return try {
            file.parentFile?.mkdirs()
            val tmp = File(file.parentFile, file.name + ".tmp")
            val text = HEADER + yaml.encodeToString(
                SERIALIZER,
                all().mapKeys { it.key.toString() }.toSortedMap()
            )
            tmp.writeText(text)
            // Readers see the old file or the new one, never a half-written one.
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            true
        } catch (e: Exception) {
            // Re-flagged so the next save tries again.
            dirty.set(true)
            throw e
        }
    }

    companion object {
        private const val HEADER =
            "# What each player drank and flew, all time; Red Bull writes it. Caffeine in mg, flight in ms.\n"

        /**
         * Non-strict, so keys this version doesn't know are ignored rather than failing the load.
         */
        private val yaml = Yaml(configuration = YamlConfiguration(strictMode = false))
        private val SERIALIZER = MapSerializer(String.serializer(), Drinker.serializer())
    }
}
