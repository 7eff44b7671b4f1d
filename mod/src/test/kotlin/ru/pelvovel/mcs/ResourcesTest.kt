/*
 * Checks the shipped character data and OBJ head models against what the code expects.
 * CharacterPartRegistry must know exactly jesse and petra, with their parts and at least two
 * texture variants for each shared part. Each model, opened through Probe, must hold every
 * sub-mesh the renderers use, including one for each MouthShape and Viseme mouth.
 */
package ru.pelvovel.mcs

import net.minecraft.class_10034
import net.minecraft.class_3883
import net.minecraft.class_572
import net.minecraft.class_630
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import ru.pelvovel.mcs.client.render.ObjHeadRenderer
import ru.pelvovel.mcs.client.voice.Viseme
import ru.pelvovel.mcs.customization.CharacterPartRegistry
import ru.pelvovel.mcs.emotion.MouthShape

class ResourcesTest {

    /**
     * Subclasses ObjHeadRenderer only to expose the subMeshes keys and mouthVariants it holds
     * after loading path.
     */
    private class Probe(path: String) : ObjHeadRenderer<class_10034, class_572<class_10034>>(
        class_3883 { class_572(class_630.biped()) }, path, 1f, 0f, 0f, 0f
    ) {
        fun parts(): Set<String> = subMeshes.keys
        fun mouths(): Set<String> = mouthVariants
    }

    @Test
    fun `both characters load with their parts and variants`() {
        // initialize runs first, so the lookups below see the loaded characters.
        CharacterPartRegistry.initialize()
        assertEquals(setOf("jesse", "petra"), CharacterPartRegistry.getAllCharacterIds())
        val petra = CharacterPartRegistry.getCharacter("petra")!!
        assertEquals("Petra", petra.displayName)
        assertEquals(setOf("head", "hair", "clothes", "hat"), petra.parts.keys)
        assertEquals(setOf("head", "hair", "clothes"), CharacterPartRegistry.getCharacter("jesse")!!.parts.keys)
        for (character in CharacterPartRegistry.getAllCharacters()) {
            for (part in listOf("head", "hair", "clothes")) {
                assertTrue(character.parts.getValue(part).textures.size >= 2, "${character.id} $part variants")
            }
        }
    }

    @Test
    fun `each shipped model has every part the renderers use`() {
        val mouths = MouthShape.entries.map { it.objMeshName } + Viseme.entries.map { it.meshName }
        val parts = listOf("head", "hair", "nose", "eyes", "browsLeft", "browsRight", "eyelidsUpperLeft",
            "eyelidsUpperRight", "eyelidsLowerLeft", "eyelidsLowerRight")
        for (id in listOf("jesse", "petra")) {
            val probe = Probe("models/$id/$id.obj")
            assertTrue(probe.parts().containsAll(parts + mouths), "$id parts: ${probe.parts()}")
            // mouthVariants must be exactly the mouth mesh names, with none missing and none
            // extra.
            assertEquals(mouths.toSet(), probe.mouths())
        }
        assertTrue("hat" in Probe("models/petra/petra.obj").parts())
    }
}
