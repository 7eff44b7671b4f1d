/*
 * Tests mouth animation from voice. Audio from Simple Voice Chat packets or Plasmo Voice frames is
 * turned into a Viseme by AudioVisemeAnalyzer. VisemeManager sends the current viseme to the
 * server, which relays it to nearby players as VisemeSyncS2CPayload. The tests also cover the
 * ProxLib fallback when the mod's receivers are gone, the mcs_viseme.json config and the K
 * settings screen. VisemeConfig.INSTANCE and VisemeManager.INSTANCE are shared by all tests, so
 * each test that changes the config puts it back in a finally block. The 110 ms sleeps step past
 * the 100 ms send throttle so the next packet can go out.
 */
package ru.pelvovel.mcs

import com.google.gson.JsonParser
import de.maxhenkel.voicechat.Voicechat
import java.nio.file.Files
import java.nio.file.Path
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_339
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import ru.pelvovel.mcs.client.gui.EmotionScreen
import ru.pelvovel.mcs.client.state.ClientEmotionStateManager
import ru.pelvovel.mcs.client.voice.AudioVisemeAnalyzer
import ru.pelvovel.mcs.client.voice.PlasmoVoiceAddon
import ru.pelvovel.mcs.client.voice.Viseme
import ru.pelvovel.mcs.client.voice.VisemeConfig
import ru.pelvovel.mcs.client.voice.VisemeManager
import ru.pelvovel.mcs.client.voice.VisemeSettingsScreen
import ru.pelvovel.mcs.emotion.EmotionType
import ru.pelvovel.mcs.network.payload.EmotionRequestC2SPayload
import ru.pelvovel.mcs.network.payload.VisemeSyncS2CPayload
import ru.pelvovel.mcs.network.payload.VisemeUpdateC2SPayload
import su.plo.voice.client.VoiceClientStandIn

class VoiceTest {
    private val cfg = VisemeConfig.INSTANCE
    private val voice = VisemeManager.INSTANCE

    /** A square wave: rms = amp / 32768, zero-crossing rate about 1 / half. */
    private fun wave(amp: Int, half: Int) = ShortArray(960) { (if ((it / half) % 2 == 0) amp else -amp).toShort() }

    /** Opus packets: the mod's Simple Voice Chat plugin hears a 200-byte packet as loud, a 6-byte one as quiet, both low-pitched. */
    private fun opus(size: Int) = ByteArray(size) { it.toByte() }

    /**
     * The current config values, in the same order as defaults and savedValues, so the lists
     * compare element by element.
     */
    private fun configValues() = listOf<Any>(cfg.enabled, cfg.phaseRotation, cfg.enableProxLibFallback,
        cfg.silenceThreshold, cfg.quietThreshold, cfg.loudThreshold, cfg.shZcrThreshold, cfg.brightZcrThreshold)

    /**
     * The three switches on, then the silence, quiet and loud levels and the two zero-crossing
     * limits.
     */
    private val defaults = listOf<Any>(true, true, true, 0.008f, 0.025f, 0.08f, 0.28f, 0.15f)

    /**
     * Pulls the same eight keys from the saved JSON; a missing key throws and fails the test.
     */
    private fun savedValues(file: Path) = JsonParser.parseString(Files.readString(file)).asJsonObject.let { json ->
        listOf<Any>(json["enabled"].asBoolean, json["phaseRotation"].asBoolean, json["enableProxLibFallback"].asBoolean,
            json["silenceThreshold"].asFloat, json["quietThreshold"].asFloat, json["loudThreshold"].asFloat,
            json["shZcrThreshold"].asFloat, json["brightZcrThreshold"].asFloat)
    }

    /**
     * Matches labels by substring, so a toggle is found whether its label ends in ON or OFF.
     */
    private fun widget(game: Main, label: String): class_339 =
        game.client.field_1755!!.children().first { it.method_25369().string.contains(label) }

    @Test
    fun `simple voice chat packets open the mouth, send throttled visemes relayed to nearby players, silence closes it`() {
        val game = Main.start()
        // Every payload sent to this second player is recorded, and relayed keeps only the viseme
        // syncs.
        val listener = game.addPlayer("VoiceListener", 2.0, 64.0, 0.0)
        val me = game.player.method_5667()
        fun relayed() = listener.receivedPayloads.filterIsInstance<VisemeSyncS2CPayload>()

        // Waiting past 100 ms since any earlier send lets the first packet go out at once.
        Thread.sleep(110)
        Voicechat.microphonePacket(opus(200))
        val spoken = voice.currentViseme
        assertNotEquals(Viseme.CLOSED, spoken)
        game.tick(1)
        // After one tick, exactly one sync has reached the listener, carrying this player's id and
        // the spoken viseme's ordinal.
        assertEquals(listOf(VisemeSyncS2CPayload(me, spoken.ordinal)), relayed())
        assertEquals(spoken, VisemeManager.getRemoteViseme(me))

        Voicechat.microphonePacket(opus(6))
        // The quiet packet changes the local viseme at once, but the throttle holds back its send.
        assertNotEquals(spoken, voice.currentViseme)
        game.tick(1)
        assertEquals(1, relayed().size, "a change within 100 ms of the last send waits")

        // After 310 ms with no packet, the tick closes the mouth, and the CLOSED viseme is both
        // sent and relayed.
        Thread.sleep(310)
        game.tick(1)
        assertEquals(Viseme.CLOSED, voice.currentViseme)
        assertEquals(VisemeSyncS2CPayload(me, Viseme.CLOSED.ordinal), relayed().last())
        assertEquals(Viseme.CLOSED, VisemeManager.getRemoteViseme(me))
    }

    @Test
    fun `plasmo voice addon is loaded at client start and captured frames reach the analyzer`() {
        Main.start()
        // Main.start must already have loaded PlasmoVoiceAddon among the Plasmo Voice client's
        // addons.
        assertTrue(VoiceClientStandIn.INSTANCE.addonsLoader().addons.any { it is PlasmoVoiceAddon })
        // Silence (960 zero samples) keeps the mouth CLOSED, a loud square wave opens it, and
        // silence closes it again.
        VoiceClientStandIn.capture(ShortArray(960))
        assertEquals(Viseme.CLOSED, voice.currentViseme)
        VoiceClientStandIn.capture(wave(20000, 100))
        assertNotEquals(Viseme.CLOSED, voice.currentViseme)
        VoiceClientStandIn.capture(ShortArray(960))
        assertEquals(Viseme.CLOSED, voice.currentViseme)
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun `without the mcs channel emotions and visemes go through ProxLib unless the fallback is off`() {
        val game = Main.start()
        val me = game.player.method_5667()
        // Removes the mod's server receivers so the client has to use ProxLib; the old handlers
        // are kept and registered again in finally.
        val emotionReceiver = ServerPlayNetworking.unregisterGlobalReceiver(EmotionRequestC2SPayload.ID.id())
        val visemeReceiver = ServerPlayNetworking.unregisterGlobalReceiver(VisemeUpdateC2SPayload.ID.id())
        try {
            // Starts from a known remote state: a CLOSED viseme and no emotion for this player.
            VisemeManager.setRemoteViseme(me, Viseme.CLOSED)
            ClientEmotionStateManager.removePlayer(me)
            // With the fallback off, neither the Sad choice nor a loud packet may reach the
            // server.
            cfg.enableProxLibFallback = false
            game.pressKey('O'.code)
            assertTrue(game.click("Sad"))
            assertNull(ClientEmotionStateManager.getState(me))
            Thread.sleep(110)
            Voicechat.microphonePacket(opus(200))
            game.tick(1)
            assertEquals(Viseme.CLOSED, VisemeManager.getRemoteViseme(me))

            cfg.enableProxLibFallback = true
            game.pressKey('O'.code)
            assertTrue(game.click("Happy"))
            assertEquals(EmotionType.HAPPY, ClientEmotionStateManager.getState(me)?.type)
            Thread.sleep(110)
            Voicechat.microphonePacket(opus(6))
            val spoken = voice.currentViseme
            game.tick(1)
            assertNotEquals(Viseme.CLOSED, spoken)
            assertEquals(spoken, VisemeManager.getRemoteViseme(me))
        } finally {
            cfg.resetDefaults()
            ServerPlayNetworking.registerGlobalReceiver(EmotionRequestC2SPayload.ID,
                emotionReceiver as ServerPlayNetworking.PlayPayloadHandler<EmotionRequestC2SPayload>)
            ServerPlayNetworking.registerGlobalReceiver(VisemeUpdateC2SPayload.ID,
                visemeReceiver as ServerPlayNetworking.PlayPayloadHandler<VisemeUpdateC2SPayload>)
            // One more 1-byte packet after the throttle must bring the remote viseme back to
            // CLOSED through the restored receivers; the check after finally proves it.
            Thread.sleep(110)
            Voicechat.microphonePacket(opus(1))
            game.tick(1)
        }
        assertEquals(Viseme.CLOSED, VisemeManager.getRemoteViseme(me))
    }

    @Test
    fun `viseme config is written with the defaults when missing and read when present`() {
        Main.start()
        val configDir = FabricLoader.getInstance().configDir
        assertEquals(defaults, savedValues(configDir.resolve("mcs_viseme.json")), "written at client start")
        // A new temp directory has no file yet, so load must write one with the defaults.
        val dir = Files.createTempDirectory("mcs-viseme")
        val file = dir.resolve("mcs_viseme.json")
        try {
            cfg.load(dir)
            assertEquals(defaults, savedValues(file))

            // Every key differs from its default, so each value read back is actually tested.
            Files.writeString(file, """{"enabled":false,"phaseRotation":false,"enableProxLibFallback":false,"silenceThreshold":0.01,
                "quietThreshold":0.03,"loudThreshold":0.2,"shZcrThreshold":0.4,"brightZcrThreshold":0.1}""")
            cfg.load(dir)
            assertEquals(listOf<Any>(false, false, false, 0.01f, 0.03f, 0.2f, 0.4f, 0.1f), configValues())
        } finally {
            // Loading the real config directory again brings back the values the other tests rely
            // on; the assertion after finally checks that they are the defaults.
            cfg.load(configDir)
            dir.toFile().deleteRecursively()
        }
        assertEquals(defaults, configValues())
    }

    @Test
    fun `key K opens the viseme settings over the open screen, toggles, sliders, reset and done save`() {
        val game = Main.start()
        try {
            game.pressKey('O'.code)
            val parent = assertInstanceOf(EmotionScreen::class.java, game.client.field_1755)
            // K opens the settings over the emotion screen, and Done must later return to that
            // same screen instance.
            game.pressKey('K'.code)
            assertInstanceOf(VisemeSettingsScreen::class.java, game.client.field_1755)

            for (toggle in listOf("Viseme System", "Phase Rotation", "ProxLib Fallback")) {
                assertTrue(game.click(toggle))
                assertTrue(widget(game, toggle).method_25369().string.endsWith("OFF"), toggle)
            }
            assertEquals(listOf(false, false, false), configValues().take(3))
            val slider = widget(game, "Loud Threshold")
            // Clicks halfway along the slider's track, which lies 4 pixels in from each side; that
            // midpoint must set the loud threshold to 0.16, within 1e-4.
            game.clickAt(slider.method_46426() + 4 + (slider.method_25368() - 8) * 0.5, slider.method_46427() + 10.0)
            assertEquals(0.16f, cfg.loudThreshold, 1e-4f)
            // The label shows four decimals, for example "Loud Threshold: 0.1600".
            assertEquals("Loud Threshold: " + "%.4f".format(cfg.loudThreshold), widget(game, "Loud Threshold").method_25369().string)

            assertTrue(game.click("Reset Defaults"))
            assertEquals(defaults, configValues())
            assertTrue(widget(game, "Viseme System").method_25369().string.endsWith("ON"))

            // Turns Phase Rotation off once more, so the saved file differs from the defaults only
            // at index 1.
            game.click("Phase Rotation")
            assertTrue(game.click("Done"))
            assertSame(parent, game.client.field_1755)
            assertEquals(defaults.toMutableList().also { it[1] = false },
                savedValues(FabricLoader.getInstance().configDir.resolve("mcs_viseme.json")))
        } finally {
            // Writes the defaults back to the shared config and its file, and closes the screen,
            // for the tests that follow.
            cfg.resetDefaults()
            cfg.save()
            game.client.method_1507(null)
        }
    }

    @Test
    fun `the analyzer picks shapes by loudness and zero crossings`() {
        try {
            // Zero samples give rms 0, below the default silenceThreshold of 0.008, and so CLOSED.
            assertEquals(Viseme.CLOSED, AudioVisemeAnalyzer.analyze(ShortArray(960)))
            // wave(10000, 1) has rms about 0.305 and a crossing rate near 1, well above the
            // default shZcrThreshold of 0.28.
            assertEquals(Viseme.SH, AudioVisemeAnalyzer.analyze(wave(10000, 1)))
            // The same loudness with a crossing rate near 0.25 must give OPEN_AA.
            assertEquals(Viseme.OPEN_AA, AudioVisemeAnalyzer.analyze(wave(10000, 4)))
            // wave(1500, 50) has rms about 0.046, between quiet 0.025 and loud 0.08; with phase
            // rotation on, seven calls must produce all three of these shapes and no other.
            assertEquals(setOf(Viseme.OPEN_AH, Viseme.OPEN_OO, Viseme.OPEN_U),
                (1..7).map { AudioVisemeAnalyzer.analyze(wave(1500, 50)) }.toSet(), "phase rotation")

            // With rotation off, rms about 0.015 (between silence and quiet) gives OPEN_EE, while
            // rms 0.046 and 0.305 both give OPEN_AH.
            cfg.phaseRotation = false
            assertEquals(Viseme.OPEN_EE, AudioVisemeAnalyzer.analyze(wave(500, 50)))
            assertEquals(Viseme.OPEN_AH, AudioVisemeAnalyzer.analyze(wave(1500, 50)))
            assertEquals(Viseme.OPEN_AH, AudioVisemeAnalyzer.analyze(wave(10000, 50)))

            // When the system is disabled, even a loud wave stays CLOSED.
            cfg.enabled = false
            assertEquals(Viseme.CLOSED, AudioVisemeAnalyzer.analyze(wave(10000, 4)))
        } finally {
            cfg.resetDefaults()
        }
    }
}
