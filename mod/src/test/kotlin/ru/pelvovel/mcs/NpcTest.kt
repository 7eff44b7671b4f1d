/*
 * Drives the mod's NPCs through a running game from Main.start(). Each test puts entities into the
 * server world about 40 blocks east of the player, ticks the game, then checks what the client
 * shows or what the entities did. Every entity or extra player made by the helpers is recorded in
 * placed. clear removes them all after each test and ticks once, so one test's mobs do not carry
 * over into the next. seen reads emotions back on the client and gives null when no state has
 * arrived.
 */
package ru.pelvovel.mcs

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1282
import net.minecraft.class_1297
import net.minecraft.class_1299
import net.minecraft.class_1304
import net.minecraft.class_1308
import net.minecraft.class_1355
import net.minecraft.class_1400
import net.minecraft.class_1542
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1826
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923
import net.minecraft.client.main.Main
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import ru.pelvovel.mcs.client.gui.NpcDialogScreen
import ru.pelvovel.mcs.client.state.ClientEmotionStateManager
import ru.pelvovel.mcs.emotion.EmotionType
import ru.pelvovel.mcs.entity.JesseEntity
import ru.pelvovel.mcs.entity.McsEntities
import ru.pelvovel.mcs.entity.PetraEntity
import ru.pelvovel.mcs.network.payload.NpcDialogS2CPayload
import ru.pelvovel.mcs.trigger.TriggerManager

class NpcTest {
    private val game = Main.start()
    /**
     * Filled by put, friend and the Jesse test's dropped item; clear walks this list after every
     * test.
     */
    private val placed = mutableListOf<class_1297>()
    /**
     * A getter, so each use reads game.server anew instead of holding a world from before ready
     * ran.
     */
    private val world get() = game.server.method_30002()

    @BeforeEach
    fun ready() {
        // A server still running from an earlier test is reused; one is started only when
        // game.server is null.
        if (game.server == null) game.startServer()
        // Passing null before each test keeps a screen left by an earlier test out of the
        // field_1755 checks.
        game.client.method_1507(null)
    }

    @AfterEach
    fun clear() {
        for (e in placed) {
            // Entities of class_3222, which friend creates, are also dropped from the list reached
            // through method_3760().method_14571(), so no extra player outlives its test.
            if (e is class_3222) game.server.method_3760().method_14571().remove(e)
            // The method_31481 guard skips entities the test has already ended, such as the sword
            // Jesse picks up, which that test asserts is gone.
            if (!e.method_31481()) e.method_31472()
        }
        // One tick lets the world act on the removals before the next test begins.
        game.tick(1)
    }

    /** Puts an entity into the server world, 40 blocks east of the player (tracked by the client, out of its goals' reach). */
    private fun <T : class_1297> put(entity: T, dx: Double = 0.0, dz: Double = 0.0): T {
        val p = game.player
        // With default offsets the entity lands at player x + 40; the sword and the other item
        // pass dx = 0.5 to lie beside Jesse, and the hunting zombie passes dx = 3.
        entity.method_5814(p.method_23317() + 40 + dx, p.method_23318(), p.method_23321() + dz)
        world.method_8649(entity)
        placed += entity
        return entity
    }

    /**
     * The player stands at player x + 40 + dx, so friend(5.0) is 5 blocks from an NPC put with no
     * offset.
     */
    private fun friend(dx: Double): class_3222 {
        val p = game.player
        return game.addPlayer("NpcFriend", p.method_23317() + 40 + dx, p.method_23318(), p.method_23321()).also { placed += it }
    }

    /**
     * Spawns a class_1299.field_6051 mob at the default spot and gives it name through
     * method_5665; the Манекен test picks its mob by this name.
     */
    private fun zombie(name: String) = put(class_1299.field_6051.method_5883(world)).apply { method_5665(class_2561.method_43470(name)) }

    /**
     * Looks up the client-side state by e.method_5667(); null means nothing reached the client,
     * which fails any assertEquals against a type.
     */
    private fun seen(e: class_1297) = ClientEmotionStateManager.getState(e.method_5667())?.type

    @Test
    fun `NPCs from their spawn eggs open their dialog on right-click and show pain when hurt`() {
        // Each triple holds the egg id, the starting health and the dialog lines: the name, the
        // greeting, then the four answers in button order.
        for ((id, health, lines) in listOf(
            Triple("jesse", 20f, listOf("Jesse", "Hey there! I'm Jesse. What's up?",
                "Let's go on an adventure!", "How are you doing?", "Can you help me fight?", "Goodbye!")),
            Triple("petra", 24f, listOf("Petra", "Hey! I'm Petra. Ready for another adventure?",
                "Let's go!", "What's the plan?", "Stay here and guard.", "See you later!"))
        )) {
            // The NPC is spawned from whatever entity type the registered mcs egg gives, so this
            // checks the egg's wiring and not McsEntities directly.
            val egg = class_7923.field_41178.method_63535(class_2960.method_60655("mcs", "${id}_spawn_egg")) as class_1826
            val npc = put(egg.method_8015(class_1799(egg)).method_5883(world) as class_1308)
            assertEquals(health, npc.method_6032(), id)

            // The field_5810 hand must give field_5811 and open nothing; only the field_5808 call
            // below opens the dialog.
            assertEquals(class_1269.field_5811, npc.method_5688(game.player, class_1268.field_5810))
            game.tick(1)
            assertNull(game.client.field_1755, "the off hand opens nothing")

            assertEquals(class_1269.field_5812, npc.method_5688(game.player, class_1268.field_5808))
            game.tick(1)
            val screen = game.client.field_1755
            assertTrue(screen is NpcDialogScreen, id)
            // All drawn texts are joined, so the name and greeting are found wherever the screen
            // places them.
            val texts = game.drawScreen().texts.joinToString(" ") { it.text() }
            assertTrue(texts.contains(lines[0]) && texts.contains(lines[1]), texts)
            // Exactly four buttons in answer order, each label starting with the §e▸ §f formatting
            // codes.
            assertEquals(lines.drop(2).map { "§e▸ §f$it" }, screen!!.children().map { it.method_25369().getString() })
            // Clicking the last answer ("Goodbye!" or "See you later!") must close the dialog.
            assertTrue(game.click(lines[5]))
            assertNull(game.client.field_1755)

            // Deals 2 from a source built with null; health must drop by exactly that, for example
            // Petra from 24 to 22, and the client must then see PAIN.
            npc.method_64397(world, class_1282(null), 2f)
            game.tick(1)
            assertEquals(health - 2, npc.method_6032())
            assertEquals(EmotionType.PAIN, seen(npc), id)
        }
    }

    @Test
    fun `a blank answer has no button but keeps its slot`() {
        // Sends the dialog payload straight from the server, with no NPC involved, and the third
        // answer blank.
        ServerPlayNetworking.send(game.player, NpcDialogS2CPayload(0, "Jesse", "Hi", "A", "B", " ", "D"))
        game.tick(1)
        val buttons = game.client.field_1755!!.children()
        assertEquals(listOf("§e▸ §fA", "§e▸ §fB", "§e▸ §fD"), buttons.map { it.method_25369().getString() })
        // Buttons are spaced by slot, 24 apart, so A and D sit 3 slots (72) apart although the
        // blank third answer gets no button.
        assertEquals(3 * 24, buttons[2].method_46427() - buttons[0].method_46427())
    }

    @Test
    fun `Jesse takes up a weapon lying near him, drops the one he held and leaves other items`() {
        val jesse = put(McsEntities.JESSE.method_5883(world))
        // Jesse starts out holding field_8371 in slot field_6173, so taking up the sword must drop
        // it.
        jesse.method_5673(class_1304.field_6173, class_1799(class_1802.field_8371))
        // Both items lie at dx = 0.5 right beside Jesse, so only their kind decides which one he
        // takes.
        val sword = put(class_1542(world, 0.0, 0.0, 0.0, class_1799(class_1802.field_8528)), 0.5)
        val other = put(class_1542(world, 0.0, 0.0, 0.0, class_1799(class_1802.field_8575)), 0.5)
        game.tick(1)
        assertSame(class_1802.field_8528, jesse.method_6118(class_1304.field_6173).method_7909())
        assertTrue(sword.method_31481() && !other.method_31481())
        // Finds the dropped item among the world's entities by its kind; it joins placed so clear
        // removes it as well.
        val dropped = world.entities().filterIsInstance<class_1542>().filter { it.method_6983().method_7909() === class_1802.field_8371 }
        placed += dropped
        // Exactly one such item, so the held item is dropped once and not duplicated.
        assertEquals(1, dropped.size)
    }

    @Test
    fun `an NPC is HAPPY and looks at a player 5 blocks away, NEUTRAL when the player is gone`() {
        val petra = put(McsEntities.PETRA.method_5883(world))
        val friend = friend(5.0)
        game.tick(2)
        assertEquals(EmotionType.HAPPY, seen(petra))
        assertSame(friend, petra.method_5988().lookingAt())
        // Moves the friend 60 blocks further east, far past 5 blocks; after two ticks Petra must
        // be NEUTRAL.
        friend.method_5814(friend.method_23317() + 60, friend.method_23318(), friend.method_23321())
        game.tick(2)
        assertEquals(EmotionType.NEUTRAL, seen(petra))
    }

    @Test
    fun `a mob named Манекен stops and is HAPPY near a player, walks and is NEUTRAL alone, other names are left alone`() {
        val mannequin = zombie("Манекен")
        val other = zombie("Zombie")
        // Starts the mannequin's navigation 30 blocks east before the friend arrives, so "stands
        // still" shows that it was stopped and not merely idle.
        mannequin.method_5942().method_6337(mannequin.method_23317() + 30, mannequin.method_23318(), mannequin.method_23321(), 1.0)
        val friend = friend(3.0)
        game.tick(2)
        assertTrue(mannequin.method_5942().method_6357(), "stands still")
        assertSame(friend, mannequin.method_5988().lookingAt())
        assertEquals(EmotionType.HAPPY, seen(mannequin))
        // The mob named "Zombie" must look at no one, and its server-side state stays NEUTRAL.
        assertNull(other.method_5988().lookingAt())
        assertEquals(EmotionType.NEUTRAL, TriggerManager.getState(other.method_5667()).type)

        friend.method_5814(friend.method_23317() + 60, friend.method_23318(), friend.method_23321())
        // Records x and z so that walking can be shown once the friend has left.
        val start = mannequin.method_23317() to mannequin.method_23321()
        game.tick(3)
        assertNotEquals(start, mannequin.method_23317() to mannequin.method_23321(), "walks")
        assertEquals(EmotionType.NEUTRAL, seen(mannequin))
    }

    @Test
    fun `hostile mobs hunt Jesse and Petra`() {
        val petra = put(McsEntities.PETRA.method_5883(world))
        val zombie = put(class_1299.field_6051.method_5883(world), 3.0)
        // Reads class_1308's private field_6185 by reflection, because the test needs the
        // registered target goals and the classes they hunt.
        val targets = class_1308::class.java.getDeclaredField("field_6185").apply { isAccessible = true }
            .get(zombie) as class_1355
        val classes = targets.getGoals().map { it.goal() }.filterIsInstance<class_1400<*>>().map { it.targetClass() }
        assertTrue(classes.containsAll(listOf(JesseEntity::class.java, PetraEntity::class.java)), classes.toString())
        game.tick(1)
        // After one tick the zombie, 3 blocks from Petra, must be targeting her.
        assertSame(petra, zombie.method_5968())
    }

    @Test
    fun `Jesse and Petra are drawn with their body textures and OBJ heads`() {
        for ((id, type) in listOf("jesse" to McsEntities.JESSE, "petra" to McsEntities.PETRA)) {
            put(type.method_5883(world))
            game.tick(1)
            val submits = game.renderFrame().submits()
            // Finds the first submit drawn with the NPC's body texture; the head parts must come
            // directly after it.
            val body = submits.indexOfFirst { it.layer().texture().path() == "textures/entity/$id/$id.png" }
            assertTrue(body >= 0, id)
            // Takes the unbroken run of submits whose textures lie under models/$id/ right after
            // the body; an empty run, or one with no vertices, fails.
            val head = submits.drop(body + 1).takeWhile { it.layer().texture().path().startsWith("models/$id/") }
            assertTrue(head.sumOf { it.vertices().size } > 0, id)
        }
    }
}
