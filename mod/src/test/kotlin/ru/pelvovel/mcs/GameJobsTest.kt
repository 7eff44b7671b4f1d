/*
 * Runs server and client behaviour through one started game: the mcs emotion command and its
 * suggestions, the O-key emotion screen, client blending and expiry, server-tick triggers,
 * chat-driven talking, the client pivot command, clearing on leaving the world, and data
 * generation. Most tests begin with neutral(), which lets pending triggers finish and then forces
 * the neutral state, so what one test leaves does not disturb the next. Server state is read from
 * TriggerManager and client state from ClientEmotionStateManager; shown holds the lines the client
 * displays, newest last.
 */
package ru.pelvovel.mcs

import net.minecraft.class_1282
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID
import ru.pelvovel.mcs.client.customization.ClientCustomizationManager
import ru.pelvovel.mcs.client.gui.EmotionScreen
import ru.pelvovel.mcs.client.render.ObjHeadRenderer
import ru.pelvovel.mcs.client.voice.Viseme
import ru.pelvovel.mcs.client.voice.VisemeManager
import ru.pelvovel.mcs.client.state.ClientEmotionStateManager
import ru.pelvovel.mcs.customization.PlayerCustomization
import ru.pelvovel.mcs.emotion.EmotionState
import ru.pelvovel.mcs.emotion.EmotionType
import ru.pelvovel.mcs.network.payload.EmotionSyncS2CPayload
import ru.pelvovel.mcs.trigger.TriggerManager

/** Server and client jobs through the mod as the host starts it. */
class GameJobsTest {

    private val game: Main = Main.start()
    /**
     * Getter, so it reads game.player again on each use.
     */
    private val uuid get() = game.player.method_5667()
    private val shown get() = game.client.method_44714().shown

    private fun neutral() {
        game.tick(5) // lets pending trigger events (e.g. recent damage) play out first
        // Set only after the first wait; setting it earlier could be replaced by a pending
        // trigger.
        TriggerManager.setEmotionState(game.player, EmotionState.NEUTRAL_STATE)
        game.tick(10) // and the client's blend back to neutral finish
    }

    private fun serverState() = TriggerManager.getState(uuid)
    private fun clientType() = ClientEmotionStateManager.getState(uuid)?.type

    @Test
    fun `mcs emotion sets, syncs and answers, unknown types are refused with the list`() {
        neutral()
        game.command("mcs emotion happy")
        assertEquals(EmotionType.HAPPY, serverState().type)
        // 60 ticks is 3.0 seconds at 20 ticks per second, as the answer says.
        assertEquals(60, serverState().durationTicks)
        assertEquals(EmotionType.HAPPY, clientType())
        assertEquals("Emotion set to HAPPY for 3.0 seconds", shown.last())

        game.command("mcs emotion nope")
        assertEquals("Unknown emotion: nope", shown[shown.size - 2])
        // A refused type gives two lines, the unknown name and then the list, and the current
        // state stays as it was.
        assertEquals("Available emotions: " + EmotionType.entries.joinToString(", ") { it.name }, shown.last())
        assertEquals(EmotionType.HAPPY, serverState().type)

        val suggested = game.server.method_3734().method_9235()
            .getCompletionSuggestions("mcs emotion ", net.minecraft.class_2168(game.server, game.player)).join().list.map { it.text }
        // Suggestions after "mcs emotion " are every EmotionType name, in declaration order.
        assertEquals(EmotionType.entries.map { it.name }, suggested)
    }

    @Test
    fun `emotion screen requests a forced 40 tick emotion and toggles the head`() {
        neutral()
        game.pressKey('O'.code)
        assertTrue(game.client.field_1755 is EmotionScreen)
        assertTrue(game.click("Happy"))
        assertNull(game.client.field_1755)
        // The screen's button gives intensity 1, 40 ticks and the forced flag, then closes the
        // screen.
        assertEquals(EmotionState.of(EmotionType.HAPPY, 1f, 40, isForced = true), serverState())
        assertEquals(EmotionType.HAPPY, clientType())

        game.pressKey('O'.code)
        // The label shows the current state: clicking "Head: On" turns the head off and relabels
        // the button "Head: Off".
        assertTrue(game.click("Head: On"))
        assertFalse(ObjHeadRenderer.renderHead)
        assertTrue(game.click("Head: Off"))
        assertTrue(ObjHeadRenderer.renderHead)
        game.client.method_1507(null)
    }

    @Test
    fun `the client blends toward the emotion and is neutral again after it expires, told by the server`() {
        neutral()
        val watcher = game.addPlayer("Watcher", 3.0, 64.0, 0.0)
        game.command("mcs emotion happy")
        // Left eyebrow offset y of the blended preset at partial tick 0.
        val brow = { ClientEmotionStateManager.getInterpolatedPreset(uuid, 0f).eyebrowOffsetLeft.y }
        // Reads, then ticks, eight times, so the first sample is taken right after the command.
        val seen = (0 until 8).map { brow().also { game.tick(1) } }
        assertTrue(seen.first() < 0.05f, "starts near neutral: $seen")
        // Samples never fall, and they end above 0.1.
        assertTrue(seen.zipWithNext().all { (a, b) -> b >= a } && seen.last() > 0.1f, "brow rises: $seen")

        // With the 8 sampled ticks this makes 68 ticks, past the 60-tick duration.
        game.tick(60)
        assertEquals(EmotionType.NEUTRAL, serverState().type)
        assertEquals(EmotionType.NEUTRAL, clientType())
        val sent = watcher.receivedPayloads.filterIsInstance<EmotionSyncS2CPayload>().filter { it.playerUuid == uuid }
        // The watcher gets two syncs for this player, HAPPY and then NEUTRAL, so expiry is also
        // sent.
        assertEquals(listOf(EmotionType.HAPPY, EmotionType.NEUTRAL), sent.map { EmotionType.fromId(it.emotionTypeId) })
        game.server.method_3760().method_14571().remove(watcher)
        watcher.method_31472()
    }

    @Test
    fun `triggers through the server tick - sprinting, low health, damage`() {
        neutral()
        game.player.method_5728(true)
        game.tick(5)
        game.player.method_5728(false)
        // Checked after method_5728 is set back to false, so the state raised during the 5 ticks
        // remains.
        assertEquals(EmotionType.DETERMINED, serverState().type)

        game.player.method_6033(5f)
        game.tick(5)
        assertEquals(EmotionType.SCARED, serverState().type)
        game.player.method_6033(20f)

        // Back to neutral first, so the SCARED state does not compete with the damage trigger.
        neutral()
        assertTrue(game.player.method_64397(game.server.method_30002(), class_1282(null), 2f))
        // The damage call itself puts PAIN in place, forced for 30 ticks, with no extra tick.
        assertEquals(EmotionState.of(EmotionType.PAIN, 1f, 30, isForced = true), serverState())
        assertEquals(EmotionType.PAIN, clientType())
        game.player.method_6033(20f)
    }

    @Test
    fun `a chat message makes the sender talk for 20 + 2 per character, at most 100 ticks`() {
        neutral()
        game.chat("hello")
        assertEquals(EmotionType.TALKING, serverState().type)
        // "hello" has 5 characters: 20 + 2 × 5 = 30 ticks.
        assertEquals(30, serverState().durationTicks)
        assertEquals("<Player> hello", shown.last())
        game.chat("x".repeat(60))
        // 60 characters would give 20 + 120 = 140 ticks, capped at 100.
        assertEquals(100, serverState().durationTicks)
    }

    @Test
    fun `mcsclient pivot sets the head pivot`() {
        game.command("mcsclient pivot y 2.5")
        assertEquals(2.5f, ObjHeadRenderer.pivotY)
        assertEquals("Head pivot y set to 2.5", shown.last())
        // Puts pivotY back to 2.0 for later tests.
        ObjHeadRenderer.pivotY = 2.0f
    }

    @Test
    fun `leaving the world clears the client states`() {
        // Captured before the server stops, since the uuid getter reads game.player each time.
        val uuid = uuid
        neutral()
        game.command("mcs emotion sad")
        ClientCustomizationManager.updateCustomization(uuid, PlayerCustomization(headSource = "petra"))
        val other = UUID.randomUUID()
        // A random uuid that no player has, given a remote viseme.
        VisemeManager.setRemoteViseme(other, Viseme.OPEN_AH)
        game.stopServer()
        assertNull(ClientEmotionStateManager.getState(uuid))
        assertEquals(PlayerCustomization.DEFAULT, ClientCustomizationManager.getCustomization(uuid))
        // Stopping the server clears the client emotion state, sets customization back to DEFAULT
        // and the remote viseme back to CLOSED.
        assertEquals(Viseme.CLOSED, VisemeManager.getRemoteViseme(other))
        game.startServer()
        // After the restart the server state is NEUTRAL again.
        assertEquals(EmotionType.NEUTRAL, serverState().type)
    }

    @Test
    fun `data generation creates its pack`() {
        // One data generation output holding exactly one pack.
        assertEquals(1, game.runDataGeneration().single().packs().size)
    }
}
