/*
 * Names a sub-mesh of a character model and its textures keyed by name.
 */
package ru.pelvovel.mcs.customization

data class CharacterPart(
    val subMesh: String,
    val textures: Map<String, String> = emptyMap(),
)
