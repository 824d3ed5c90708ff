package ru.rennefen.redbull.paper

import com.charleskorn.kaml.Yaml
import com.charleskorn.kaml.YamlConfiguration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import ru.rennefen.redbull.core.SugarPitTexts

/** What config.yml sets; a key left out keeps its default. */
@Serializable
class Settings(
    val resourcePack: ResourcePack = ResourcePack(),
    val metrics: Boolean = true,
    val loot: Loot = Loot(),
    val wings: Boolean = true,
    val overdose: Boolean = true,
    @SerialName("sugarPitTexts") private val theme: String = SugarPitTexts.ARCADE.id,
) {
    /** The resource pack offered on join; an empty [url] means the release's own pack. */
    @Serializable
    class ResourcePack(val enabled: Boolean = true, val url: String = "", val required: Boolean = false)

    /** Multipliers of the bull bile drop and the cans found in chests; 0 turns one off. */
    @Serializable
    class Loot(val bile: Double = 1.0, val chests: Double = 1.0)

    @Transient
    val sugarPitTexts: SugarPitTexts = SugarPitTexts.of(theme)
        ?: throw IllegalArgumentException("sugarPitTexts is $theme, not one of arcade or feelings")

    companion object {
        private val yaml = Yaml(configuration = YamlConfiguration(strictMode = false))

        fun parse(text: String): Settings = yaml.decodeFromString(serializer(), text)

        /** A lang file's keys and texts; JSON is YAML too. */
        fun parseTexts(json: String): Map<String, String> =
            yaml.decodeFromString(MapSerializer(String.serializer(), String.serializer()), json)
    }
}
