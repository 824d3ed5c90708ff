package ru.rennefen.redbull.core

/** Sugar pit text themes, each with five texts by depth. */
enum class SugarPitTexts(val id: String) {
    ARCADE("arcade"),
    FEELINGS("feelings");

    /** The key of the nth text, five per theme. */
    fun key(depth: Int) = "redbull.sugar_pit.$id.${depth.coerceIn(1, SUGAR_PIT_DEEPEST)}"

    companion object {
        /** The theme with this id, ignoring case and surrounding spaces; null when none matches. */
        fun of(id: String) = entries.firstOrNull { it.id == id.trim().lowercase() }
    }
}
