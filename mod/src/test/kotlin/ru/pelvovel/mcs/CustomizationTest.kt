/*
 * Drives the customization screen end to end in a running game. Each test sets a player's choices
 * on the server, opens the screen with the C key, reads the drawn text to check the choices panel
 * and grid cells, and clicks tabs and cells. The tests check that closing and resetting leave the
 * server and client choices alone. Applying reaches the client manager, a nearby watching player
 * and the JSON save file, and a server restart reloads the saved choices. reset runs after every
 * test and puts back a running server, a closed screen and PlayerCustomization.DEFAULT.
 */
package ru.pelvovel.mcs

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.nio.file.Files
import net.minecraft.client.main.Main
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import ru.pelvovel.mcs.client.customization.ClientCustomizationManager
import ru.pelvovel.mcs.client.gui.CustomizationScreen
import ru.pelvovel.mcs.customization.PlayerCustomization
import ru.pelvovel.mcs.customization.ServerCustomizationManager
import ru.pelvovel.mcs.network.payload.CustomizationSyncS2CPayload

class CustomizationTest {
    private val game = Main.start()
    private val uuid = game.profile.id
    /**
     * Getter, so it reads the world directory each time, also after the server restarts.
     */
    private val saveFile get() = game.worldDir.resolve("mcs/customizations.json")

    /**
     * Drops each "§" plus the character after it: "§f§eJesse" becomes "Jesse".
     */
    private fun strip(text: String) = text.replace(Regex("§."), "")
    private fun texts() = game.drawScreen().texts

    /** The current choices panel, one "name: value" per line. */
    private fun panel() = texts().map { strip(it.text()) }.filter { it.startsWith("▸ ") }.joinToString("|") { it.drop(2) }

    /** The names drawn on the grid cells of the open tab. */
    private fun cells() = texts().filter { it.text().startsWith("§f") }.map { strip(it.text()) }

    /** Clicks the grid cell whose name is drawn exactly as [drawn] (custom head cells are drawn "§f§e<name>"). */
    private fun clickCell(drawn: String) {
        // single fails the test if no drawn text, or more than one, matches exactly.
        val text = texts().single { it.text() == drawn }
        // Clicks 3 right and 4 below the text's origin, inside the glyphs; the assert message is
        // the cell text.
        assertTrue(game.clickAt(text.x() + 3.0, text.y() + 4.0), drawn)
    }

    /**
     * The server value is set first; the first test shows the screen then lists exactly these
     * choices.
     */
    private fun openScreen(current: PlayerCustomization) {
        ServerCustomizationManager.setCustomization(game.player, current)
        game.pressKey(GLFW.GLFW_KEY_C)
        assertTrue(game.client.field_1755 is CustomizationScreen)
    }

    @AfterEach
    fun reset() {
        // A test that stopped the server without restarting it gets it back here, before the
        // server-side reset.
        if (game.server == null) game.startServer()
        game.client.method_1507(null)
        // Runs even after a failed test, so the next one starts from DEFAULT.
        ServerCustomizationManager.setCustomization(game.player, PlayerCustomization.DEFAULT)
    }

    @Test
    fun keyCOpensScreenDrawingCurrentChoicesWithDisplayNames() {
        // The panel shows head, hair and hat by display name (petra → Petra), skin and clothes
        // raw; the fifth argument, "dark", has no panel line of its own.
        openScreen(PlayerCustomization("petra", "jesse", "petra", "pale", "dark", "armor"))
        assertEquals("Голова: Petra|Волосы: Jesse|Шапка: Petra|Кожа: pale|Одежда: armor", panel())
    }

    @Test
    fun clickingThroughTabsChangesDraftResetAndCloseSendNothing() {
        // Head "steve" has no variants, which the skin and clothes tabs report with "Нет
        // вариантов".
        val current = PlayerCustomization("steve", "petra", "", "old", "default", "old")
        openScreen(current)
        game.click("Кожа")
        assertTrue(texts().any { strip(it.text()) == "Нет вариантов" }, "no skin variants of an unknown head")
        game.click("Одежда")
        assertTrue(texts().any { strip(it.text()) == "Нет вариантов" }, "no clothes variants of an unknown head")

        game.click("Голова")
        // Choosing the Petra head also sets hair and hat to Petra, while skin and clothes keep
        // "old".
        clickCell("§fPetra")
        assertEquals("Голова: Petra|Волосы: Petra|Шапка: Petra|Кожа: old|Одежда: old", panel())
        // The Jesse head cell is drawn with an extra §e; choosing it changes only the head.
        clickCell("§f§eJesse")
        assertEquals("Голова: Jesse|Волосы: Petra|Шапка: Petra|Кожа: old|Одежда: old", panel())

        game.click("Волосы")
        // "defaul.." is how the default cell's name is drawn in the grid.
        assertEquals(listOf("Jesse", "Petra", "defaul..", "dark"), cells())
        clickCell("§fJesse")
        game.click("Шапка")
        assertEquals(listOf("Нет", "Petra"), cells())
        clickCell("§fНет")
        // The "Нет" hat cell shows up in the panel as "Шапка: Нет".
        assertEquals("Голова: Jesse|Волосы: Jesse|Шапка: Нет|Кожа: old|Одежда: old", panel())
        clickCell("§fPetra")
        game.click("Кожа")
        assertEquals(listOf("defaul..", "pale"), cells())
        clickCell("§fpale")
        game.click("Одежда")
        assertEquals(listOf("defaul..", "armor"), cells())
        clickCell("§farmor")
        assertEquals("Голова: Jesse|Волосы: Jesse|Шапка: Petra|Кожа: pale|Одежда: armor", panel())

        game.click("Сбросить")
        // Reset changes only the draft; the close click below must still leave both managers on
        // current.
        assertEquals("Голова: Jesse|Волосы: Jesse|Шапка: Нет|Кожа: default|Одежда: default", panel())
        game.click("Закрыть")
        assertNull(game.client.field_1755)
        // Close sends nothing: server and client still hold the choices set before opening.
        assertEquals(current, ServerCustomizationManager.getCustomization(uuid))
        assertEquals(current, ClientCustomizationManager.getCustomization(uuid))
    }

    @Test
    fun applySavesAndSendsToPlayerAndTrackers() {
        // The watcher stands two blocks away on x and z.
        val watcher = game.addPlayer("Watcher", 2.0, 64.0, 2.0)
        try {
            openScreen(PlayerCustomization.DEFAULT)
            // Clears earlier payloads so only what the apply click sends is counted.
            watcher.receivedPayloads.clear()
            // The head tab is open on arrival, so its Petra cell is clicked without choosing a
            // tab.
            clickCell("§fPetra")
            game.click("Волосы")
            clickCell("§fdark")
            game.click("Применить")

            val applied = PlayerCustomization("petra", "petra", "petra", "default", "dark", "default")
            assertNull(game.client.field_1755)
            assertEquals(applied, ClientCustomizationManager.getCustomization(uuid))
            // The watcher gets exactly one sync payload, carrying this player's uuid and the
            // applied choices.
            assertEquals(listOf(CustomizationSyncS2CPayload(uuid, applied)),
                watcher.receivedPayloads.filterIsInstance<CustomizationSyncS2CPayload>())
            // The save file is a JSON object keyed by uuid string, each value a
            // PlayerCustomization.
            val saved = JsonParser.parseString(Files.readString(saveFile)).asJsonObject[uuid.toString()]
            assertEquals(applied, Gson().fromJson(saved, PlayerCustomization::class.java))
        } finally {
            // Runs in finally, so the watcher is removed even when an assert fails.
            watcher.method_31472()
            game.server.method_3760().method_14571().remove(watcher)
        }
    }

    @Test
    fun restartLoadsSavedChoicesSkipsBadKeysAndStartsFreshWithoutFile() {
        val saved = PlayerCustomization("petra", "jesse", "petra", "pale", "dark", "armor")
        ServerCustomizationManager.setCustomization(game.player, saved)
        game.stopServer()
        game.startServer()
        // After a restart the client gets the saved choices when the player joins.
        assertEquals(saved, ClientCustomizationManager.getCustomization(uuid), "sent on join after a restart")

        game.stopServer()
        val other = saved.copy(hatSource = "")
        // A non-UUID key comes before the real entry; loading skips it and still reads the rest,
        // with hatSource "".
        Files.writeString(saveFile, """{"not-a-uuid": {"headSource": "petra"}, "$uuid": ${Gson().toJson(other)}}""")
        game.startServer()
        assertEquals(other, ClientCustomizationManager.getCustomization(uuid), "the rest loads past a bad key")

        game.stopServer()
        Files.delete(saveFile)
        game.startServer()
        assertEquals(PlayerCustomization.DEFAULT, ServerCustomizationManager.getCustomization(uuid))
        // With no file, both server and client fall back to DEFAULT.
        assertEquals(PlayerCustomization.DEFAULT, ClientCustomizationManager.getCustomization(uuid))
    }
}
