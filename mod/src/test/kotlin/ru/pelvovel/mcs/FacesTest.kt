/*
 * Checks the OBJ head drawing through rendered frames. parts maps each submitted quad near a
 * player back into OBJ model units and names it by the loaded jesse or petra group with the same
 * texture and bounds, or "moved". The tests drive emotions, visemes, customization, the head
 * toggle and chat, then compare those name lists, above all the single mouth part. calm runs
 * before each test: it passes null to method_1507, turns renderHead on, and calls method_6033(20f)
 * and method_5728(false) on the player.
 */
package ru.pelvovel.mcs

import kotlin.math.abs
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_1007
import net.minecraft.class_11659
import net.minecraft.class_1297
import net.minecraft.class_2797
import net.minecraft.class_3222
import net.minecraft.class_408
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.fail
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import ru.pelvovel.mcs.client.render.ObjHeadRenderer
import ru.pelvovel.mcs.client.render.ObjLoader
import ru.pelvovel.mcs.client.voice.Viseme
import ru.pelvovel.mcs.customization.PlayerCustomization
import ru.pelvovel.mcs.network.payload.CustomizationUpdateC2SPayload
import ru.pelvovel.mcs.network.payload.VisemeUpdateC2SPayload

class FacesTest {
    private val game = Main.start()
    /**
     * Loaded once per test instance with ObjLoader, in the same namespace and path scheme the
     * tests match textures against.
     */
    private val groups = listOf("jesse", "petra").flatMap { ObjLoader.load("mcs", "models/$it/$it.obj").groups }

    @BeforeEach
    fun calm() {
        game.client.method_1507(null)
        ObjHeadRenderer.renderHead = true
        game.player.method_6033(20f)
        game.player.method_5728(false)
    }

    /** A player without a client of their own, standing alone at z on the line x = 0. */
    private fun player(name: String, z: Double): class_3222 =
        game.server.method_3760().method_14571().find { it.method_7334().name() == name }
            ?: game.addPlayer(name, 0.0, 64.0, z).also { game.tick(1) }

    /**
     * Model of the renderer registered for the local player's method_5864.
     */
    private fun model() = (game.renderers[game.player.method_5864()] as class_1007).method_4038()

    /**
     * The OBJ groups drawn on a player's head: each quad drawn within half a block of them is taken back to the OBJ's
     * units through their head quad (x -4..4, y 0..8 in both placeholder models) and named by the group with that
     * texture and place ("jesse_browsLeft"), or "moved" when no group sits there.
     */
    private fun parts(frame: class_11659, p: class_1297): List<String> {
        // Keeps quads with an "mcs" texture whose vertices all lie within 0.5 of the player's
        // method_23317 and method_23321 on x and z, and within 1 of method_23318 on y; the test
        // players stand 4 apart on z, so they do not mix.
        val quads = frame.submits().filter { s ->
            s.layer().texture().namespace == "mcs" && s.vertices().isNotEmpty() && s.vertices().all {
                abs(it.x - p.method_23317()) < 0.5 && abs(it.y - p.method_23318()) < 1 && abs(it.z - p.method_23321()) < 0.5
            }
        }
        // The head is the widest quad with a "_face.png" texture; with none, for example when the
        // OBJ head is off, the result is empty.
        val head = quads.filter { it.layer().texture().path.endsWith("_face.png") }
            .maxByOrNull { s -> s.vertices().maxOf { it.x } - s.vertices().minOf { it.x } } ?: return emptyList()
        val x0 = head.vertices().minOf { it.x }
        val x1 = head.vertices().maxOf { it.x }
        val y0 = head.vertices().minOf { it.y }
        val y1 = head.vertices().maxOf { it.y }
        return quads.map { s ->
            val box = box(s.vertices().map { (it.x - (x0 + x1) / 2) * 8 / (x1 - x0) }, s.vertices().map { (y1 - it.y) * 8 / (y1 - y0) })
            // The first group wins whose texture path ends in "/" + textureFile and whose x,y
            // bounds (every 3rd float from 0, then from 1) match the quad's four bounds within
            // 0.02.
            groups.find { g ->
                s.layer().texture().path.endsWith("/" + g.textureFile) &&
                    box(g.positions.filterIndexed { i, _ -> i % 3 == 0 }, g.positions.filterIndexed { i, _ -> i % 3 == 1 })
                        .zip(box).all { (a, b) -> abs(a - b) < 0.02f }
            }?.materialName ?: "moved"
        }
    }

    /**
     * Order is min x, max x, min y, max y; both callers pass non-empty lists.
     */
    private fun box(xs: List<Float>, ys: List<Float>) = listOf(xs.min(), xs.max(), ys.min(), ys.max())

    /**
     * "jesse_mouthHappy" gives "mouthHappy"; "moved" has no '_', stays whole and is filtered out.
     */
    private fun mouths(parts: List<String>) = parts.map { it.substringAfter('_') }.filter { it.startsWith("mouth") }

    @Test
    fun aPlayerWithoutCustomizationWearsJessesHeadInsteadOfTheVanillaOne() {
        val plain = player("FacesPlain", 12.0)
        val parts = parts(game.renderFrame(), plain)
        assertTrue(parts.containsAll(listOf("jesse_head", "jesse_hair", "jesse_nose", "jesse_browsLeft", "jesse_eyelidsLowerRight")), "$parts")
        // Exactly one mouth quad is drawn, the default one.
        assertEquals(listOf("mouthDefault"), mouths(parts))
        // Asserts field_3665 false on field_3398 and field_3394 while the OBJ head is drawn.
        assertFalse(model().field_3398.field_3665, "vanilla head")
        assertFalse(model().field_3394.field_3665, "vanilla hat")
    }

    @Test
    fun theFaceFollowsTheEmotionFromTheServer() {
        val me = game.client.field_1724
        fun face(emotion: String): List<String> {
            game.command("mcs emotion $emotion")
            // Ten ticks let the server change reach the client and the face settle before the
            // frame.
            game.tick(10)
            return parts(game.renderFrame(), me)
        }
        val moving = listOf("browsLeft", "browsRight", "eyelidsLowerLeft", "eyelidsLowerRight")
        val neutral = face("neutral")
        // At neutral, the brows and lower eyelids sit at their modelled places.
        assertTrue(neutral.map { it.substringAfter('_') }.containsAll(moving), "$neutral")
        assertEquals(listOf("mouthDefault"), mouths(neutral))
        assertEquals(listOf("mouthHappy"), mouths(face("happy")))
        val angry = face("angry")
        assertEquals(neutral.size, angry.size, "$angry")
        // Angry draws as many parts, but none of the four at its modelled place, so they come back
        // as "moved".
        assertTrue(angry.none { it.substringAfter('_') in moving }, "$angry")
        assertEquals(listOf("mouthScared"), mouths(angry))
        // Back to neutral so later tests start there.
        face("neutral")
    }

    @Test
    fun aRemoteVisemeShapesThatPlayersMouthUntilClosed() {
        val plain = player("FacesPlain", 12.0)
        val voice = player("FacesVoice", 16.0)
        // Handled as if FacesVoice had sent it; only that player's mouth changes, FacesPlain keeps
        // the default.
        ServerPlayNetworking.receive(voice, VisemeUpdateC2SPayload(Viseme.OPEN_AA.ordinal))
        game.tick(1)
        val frame = game.renderFrame()
        assertEquals(listOf("mouthAA"), mouths(parts(frame, voice)))
        assertEquals(listOf("mouthDefault"), mouths(parts(frame, plain)))
        ServerPlayNetworking.receive(voice, VisemeUpdateC2SPayload(Viseme.CLOSED.ordinal))
        game.tick(1)
        assertEquals(listOf("mouthDefault"), mouths(parts(game.renderFrame(), voice)))
    }

    @Test
    fun theLocalPlayerTalksWhileTheChatScreenIsOpen() {
        val me = game.client.field_1724
        game.client.method_1507(class_408(""))
        // 200 frames with the chat screen open; the mouth must vary and use only open shapes,
        // never mouthDefault.
        val seen = (1..200).flatMap { mouths(parts(game.renderFrame(), me)) }.toSet()
        game.client.method_1507(null)
        assertTrue(seen.size > 1 && setOf("mouthAA", "mouthO", "mouthEE", "mouthAH", "mouthI", "mouthU").containsAll(seen), "$seen")
    }

    @Test
    fun aMixedCustomizationDrawsJessesFaceWithPetrasHair() {
        val mix = player("FacesMix", 20.0)
        ServerPlayNetworking.receive(mix, CustomizationUpdateC2SPayload(PlayerCustomization(headSource = "jesse", hairSource = "petra")))
        game.tick(1)
        val parts = parts(game.renderFrame(), mix)
        // The head comes from Jesse and only the hair from Petra.
        assertTrue(parts.containsAll(listOf("jesse_head", "jesse_nose", "jesse_browsLeft", "jesse_mouthDefault", "petra_hair")), "$parts")
        assertTrue(parts.none { it == "jesse_hair" || it.startsWith("petra_") && it != "petra_hair" }, "$parts")
    }

    @Test
    fun theEmotionScreensHeadButtonBringsBackTheVanillaHead() {
        val plain = player("FacesPlain", 12.0)
        game.pressKey('O'.code)
        assertTrue(game.click("Head"))
        // With the OBJ head off, no mcs face quad is found, so the list is empty and field_3665 is
        // true on both model parts.
        assertEquals(emptyList<String>(), parts(game.renderFrame(), plain))
        assertTrue(model().field_3398.field_3665 && model().field_3394.field_3665, "vanilla head and hat")
        assertTrue(game.click("Head"))
        assertTrue("jesse_head" in parts(game.renderFrame(), plain))
        assertFalse(model().field_3398.field_3665 || model().field_3394.field_3665, "vanilla head and hat")
    }

    @Test
    fun aChatMessageFloatsAboveItsSenderForItsTicksNotCountingPausedOnes() {
        val talker = player("FacesChat", 24.0)
        // Renders one frame, then looks for text with exactly that content among what field_1772
        // drew.
        fun bubble(text: String) = game.renderFrame().let { game.client.field_1772.drawn.find { it.text == text } }
        talker.field_13987.method_12048(class_2797("hi"))
        val shown = bubble("hi") ?: fail("no bubble over the sender")
        // The bubble sits at the sender's z of 24 and above their method_23318 + 1.8.
        assertEquals(24.0, shown.z.toDouble(), 0.01)
        assertTrue(shown.y > talker.method_23318() + 1.8, "${shown.y}")
        game.tick(79)
        assertNotNull(bubble("hi"))
        game.tick(1)
        // "hi" is still drawn after 79 ticks and gone at 80.
        assertNull(bubble("hi"))

        val long = "x".repeat(50) // 100 ticks
        talker.field_13987.method_12048(class_2797(long))
        game.tick(60)
        game.pressKey('K'.code) // the viseme settings screen pauses the game
        game.tick(100)
        assertTrue(game.click("Done"))
        game.tick(38)
        // The 100 ticks behind the settings screen are not counted: after 60 + 38 unpaused ticks
        // the bubble still shows, and one more tick removes it.
        assertNotNull(bubble(long))
        game.tick(1)
        assertNull(bubble(long))
    }
}
