/*
 * Describes one character: its id, display name, model path and named parts.
 */
package ru.pelvovel.mcs.customization

data class CharacterDefinition(
    val id: String,
    val displayName: String,
    val objPath: String,
    val parts: Map<String, CharacterPart> = emptyMap(),
)
