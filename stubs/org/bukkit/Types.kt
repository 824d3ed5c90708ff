// A stand-in of Paper's API for tests and the example: keys, places, colours and the vanilla enumerations.
package org.bukkit

import kotlin.math.*
import net.kyori.adventure.key.Key
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

interface Keyed {
    val key: NamespacedKey
}

class NamespacedKey(private val namespace: String, private val key: String) : Key {
    init {
        require(namespace.matches(Regex("[a-z0-9._-]+")) && key.matches(Regex("[a-z0-9/._-]+"))) { "Invalid key $namespace:$key" }
    }

    override fun namespace() = namespace
    override fun value() = key
    override fun asString() = "$namespace:$key"
    override fun toString() = asString()
    override fun equals(other: Any?) = other is Key && asString() == other.asString()
    override fun hashCode() = asString().hashCode()

    companion object {
        @JvmStatic fun minecraft(key: String) = NamespacedKey("minecraft", key)
        @JvmStatic fun fromString(string: String): NamespacedKey? =
            runCatching { NamespacedKey(string.substringBefore(':', "minecraft"), string.substringAfter(':')) }.getOrNull()
    }
}

class Location @JvmOverloads constructor(
    var world: World, var x: Double, var y: Double, var z: Double, var yaw: Float = 0f, var pitch: Float = 0f,
) : Cloneable {
    /** The unit vector the yaw and pitch look along */
    val direction: Vector
        get() {
            val p = Math.toRadians(pitch.toDouble())
            val w = Math.toRadians(yaw.toDouble())
            return Vector(-sin(w) * cos(p), -sin(p), cos(w) * cos(p))
        }

    fun add(x: Double, y: Double, z: Double) = apply { this.x += x; this.y += y; this.z += z }
    fun subtract(vec: Vector) = apply { x -= vec.getX(); y -= vec.getY(); z -= vec.getZ() }
    public override fun clone() = Location(world, x, y, z, yaw, pitch)
}

class Color private constructor(private val rgb: Int) {
    override fun equals(other: Any?) = other is Color && other.rgb == rgb
    override fun hashCode() = rgb

    companion object {
        @JvmStatic fun fromRGB(rgb: Int): Color {
            require(rgb shr 24 == 0) { "Extraneous data in: $rgb" }
            return Color(rgb)
        }
    }
}

enum class Material(val maxStackSize: Int = 64) : Keyed {
    AIR, POTION(1), GLASS_BOTTLE, OMINOUS_BOTTLE, MILK_BUCKET(1), BUCKET(16), FEATHER, EMERALD, IRON_NUGGET,
    COPPER_NUGGET, LILY_PAD, LEATHER_BOOTS(1), LEATHER, BONE, STRING, FISHING_ROD(1), BOWL, STICK, INK_SAC,
    TRIPWIRE_HOOK, ROTTEN_FLESH, BAMBOO, SUGAR, SUGAR_CANE, HONEYCOMB, PHANTOM_MEMBRANE, MELON_SLICE,
    SWEET_BERRIES, CACTUS_FLOWER, PINK_PETALS, PACKED_ICE, APPLE, SUNFLOWER, COCOA_BEANS, PINK_TULIP, LILAC,
    CHORUS_FRUIT, SEA_PICKLE, BLUE_ORCHID, BLUE_DYE, LIGHT_BLUE_DYE, RED_DYE, PINK_DYE, GREEN_DYE, ORANGE_DYE,
    LIME_DYE, YELLOW_DYE, MAGENTA_DYE, PURPLE_DYE, CYAN_DYE, WHITE_DYE;

    override val key get() = NamespacedKey.minecraft(name.lowercase())

    companion object {
        /** By name or vanilla id, any case, e.g. "minecraft:sugar"; ids of other namespaces match nothing */
        @JvmStatic fun matchMaterial(name: String): Material? {
            val id = name.uppercase().removePrefix("MINECRAFT:").replace(Regex("\\s+"), "_").replace(Regex("\\W"), "")
            return entries.firstOrNull { it.name == id }
        }
    }
}

enum class GameMode { CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR }

enum class Statistic { DEATHS, PLAY_ONE_MINUTE }

enum class SoundCategory { MASTER, PLAYERS }

enum class Particle { ITEM }

interface Sound : Keyed {
    companion object {
        @JvmField val BLOCK_BUBBLE_COLUMN_UPWARDS_AMBIENT = sound("block.bubble_column.upwards_ambient")
        @JvmField val BLOCK_IRON_TRAPDOOR_OPEN = sound("block.iron_trapdoor.open")
        @JvmField val BLOCK_NOTE_BLOCK_CHIME = sound("block.note_block.chime")
        @JvmField val ENTITY_BREEZE_JUMP = sound("entity.breeze.jump")
        @JvmField val ENTITY_COW_AMBIENT = sound("entity.cow.ambient")
        @JvmField val ENTITY_COW_HURT = sound("entity.cow.hurt")
        @JvmField val ENTITY_ITEM_PICKUP = sound("entity.item.pickup")
        @JvmField val ENTITY_WARDEN_HEARTBEAT = sound("entity.warden.heartbeat")
    }
}

private fun sound(id: String): Sound = object : Sound {
    override val key = NamespacedKey.minecraft(id)
    override fun toString() = id
}

interface Registry<T : Keyed> : Iterable<T> {
    operator fun get(key: Key): T?

    companion object {
        @JvmField val MOB_EFFECT: Registry<PotionEffectType> = SimpleRegistry(PotionEffectType.values().toList())
    }
}

private class SimpleRegistry<T : Keyed>(entries: List<T>) : Registry<T> {
    private val byKey = entries.associateBy { it.key.asString() }
    override fun get(key: Key) = byKey[key.asString()]
    override fun iterator() = byKey.values.iterator()
}
