/*
 * Loads character definitions from bundled JSON resources into an in-memory map keyed by id,
 * filling in defaults for absent fields. Only initialize fills the map, so the getters return
 * nothing until it runs, and each call clears and reloads every entry. Each known id is read from
 * its JSON resource and turned into a CharacterDefinition holding CharacterPart entries.
 */
package ru.pelvovel.mcs.customization

import com.google.gson.Gson
import com.google.gson.JsonObject
import org.slf4j.LoggerFactory
import java.io.InputStream
import java.io.InputStreamReader

object CharacterPartRegistry {

    private val logger = LoggerFactory.getLogger("MCS/CharacterRegistry")
    private val gson = Gson()

    private val characters = mutableMapOf<String, CharacterDefinition>()

    private val KNOWN_CHARACTERS = listOf("jesse", "petra")

    fun initialize() {
        // Clearing first means a repeated call drops characters whose JSON is no longer found.
        characters.clear()
        for (charId in KNOWN_CHARACTERS) {
            try {
                loadCharacter(charId)
            } catch (e: Exception) {
                logger.error("Failed to load character '{}': {}", charId, e.message)
            }
        }
        logger.info("Loaded {} characters: {}", characters.size, characters.keys)
    }

    private fun loadCharacter(id: String) {
        val jsonPath = "/data/mcs/characters/$id.json"
        val stream: InputStream? = CharacterPartRegistry::class.java.getResourceAsStream(jsonPath)
        if (stream == null) {
            logger.warn("Character JSON not found: {}", jsonPath)
            // A missing resource leaves no entry for this id, so hasCharacter returns false for
            // it.
            return
        }
        // use closes the stream even when parsing throws.
        stream.use { input ->
            val json = gson.fromJson(InputStreamReader(input), JsonObject::class.java)

            val displayName = json.get("display_name")?.asString
                ?: id.replaceFirstChar { it.uppercase() }
            val objPath = json.get("obj_path")?.asString ?: "models/$id/$id.obj"

            val parts = mutableMapOf<String, CharacterPart>()
            val partsObj = json.getAsJsonObject("parts")
            if (partsObj != null) {
                for ((partName, partElement) in partsObj.entrySet()) {
                    val partObj = partElement.asJsonObject
                    // A part without sub_mesh uses its own key as the sub-mesh name.
                    val subMesh = partObj.get("sub_mesh")?.asString ?: partName
                    val textures = mutableMapOf<String, String>()
                    val texturesObj = partObj.getAsJsonObject("textures")
                    if (texturesObj != null) {
                        for ((texKey, texValue) in texturesObj.entrySet()) {
                            textures[texKey] = texValue.asString
                        }
                    }
                    parts[partName] = CharacterPart(subMesh = subMesh, textures = textures)
                }
            }

            val character = CharacterDefinition(
                id = id,
                displayName = displayName,
                objPath = objPath,
                parts = parts,
            )
            characters[id] = character
            logger.info("Loaded character '{}' with {} parts", id, parts.size)
        }
    }

    fun getCharacter(id: String): CharacterDefinition? = characters[id]

    /**
     * These return live views of the map, so they reflect any later initialize.
     */
    fun getAllCharacters(): Collection<CharacterDefinition> = characters.values

    fun getAllCharacterIds(): Set<String> = characters.keys

    fun hasCharacter(id: String): Boolean = characters.containsKey(id)
}
