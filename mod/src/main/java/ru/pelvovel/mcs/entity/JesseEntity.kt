/*
 * Defines a named pathfinding mob that fights, picks up weapons, opens a dialog and shows a pain
 * emotion when hurt. The constructor sets its display name, and the goal setup adds combat and
 * targeting entries ahead of idle looking, wandering and look-around. Item pickup accepts only
 * stacks with a weapon component and swaps out the held item. A main-hand click by a server-side
 * player sends that player a fixed dialog payload. Damage that lands forwards a PAIN state to
 * TriggerManager, and the companion supplies the attribute builder for this mob.
 */
package ru.pelvovel.mcs.entity

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1282
import net.minecraft.class_1299
import net.minecraft.class_1304
import net.minecraft.class_1308
import net.minecraft.class_1314
import net.minecraft.class_1366
import net.minecraft.class_1376
import net.minecraft.class_1394
import net.minecraft.class_1399
import net.minecraft.class_1400
import net.minecraft.class_1542
import net.minecraft.class_1588
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_5132
import net.minecraft.class_5134
import net.minecraft.class_9334
import ru.pelvovel.mcs.emotion.EmotionState
import ru.pelvovel.mcs.emotion.EmotionType
import ru.pelvovel.mcs.entity.goal.LookAtPlayerHappyGoal
import ru.pelvovel.mcs.mixin.EntityAccessor
import ru.pelvovel.mcs.network.payload.NpcDialogS2CPayload
import ru.pelvovel.mcs.trigger.TriggerManager

/**
 * Default MCS entity — "Jesse".
 *
 * This entity is a demonstration of what an MCS entity can do:
 * - Emotion reaction on damage via TriggerManager
 * - Goals overridden for behavior control
 * - Dialog system via NpcDialogS2C payload
 * - Item pickup
 */
class JesseEntity(
    entityType: class_1299<out class_1314>,
    world: class_1937
) : class_1314(entityType, world) {

    init {
        // Custom display name
        this.method_5665(class_2561.method_43470("Jesse"))
        this.method_5880(true)
        this.method_5971()
    }

    override fun method_5959() {
        // Combat goals get the lowest numbers so they outrank the idle goals added below; in the
        // target selector, retaliation at 1 is tried before targeting any class_1588 at 2.
        field_6201.method_6277(1, class_1366(this, 1.0, true))
        field_6185.method_6277(1, class_1399(this))
        field_6185.method_6277(2, class_1400(this, class_1588::class.java, true))

        // Look at nearby players
        field_6201.method_6277(5, LookAtPlayerHappyGoal(this, 8f))
        field_6201.method_6277(6, class_1394(this, 1.0))
        field_6201.method_6277(8, class_1376(this))
    }

    // --- Item pickup ---

    private fun isWeapon(stack: class_1799): Boolean =
        stack.method_57826(class_9334.field_55878)

    /**
     * Only stacks carrying the class_9334.field_55878 component qualify, and method_5949 below
     * gates on this same check.
     */
    override fun method_5939(stack: class_1799): Boolean =
        isWeapon(stack)

    override fun method_5949(world: class_3218, itemEntity: class_1542) {
        val stack = itemEntity.method_6983()
        if (method_5939(stack)) {
            // Drop current weapon first
            val current = this.method_6118(class_1304.field_6173)
            // An empty slot is skipped, so no empty stack is dropped into the world.
            if (!current.method_7960()) {
                this.method_5775(world, current)
            }
            // A copy is equipped before the item entity is discarded, so the held stack does not
            // share the object that belonged to the removed entity.
            this.method_5673(class_1304.field_6173, stack.method_7972())
            itemEntity.method_31472()
            // The count is read from the original stack, so a stack of 3 is reported as 3 items
            // picked up.
            this.method_6103(itemEntity, stack.method_7947())
        }
    }

    // --- Dialog system ---

    override fun method_5992(player: class_1657, hand: class_1268): class_1269 {
        // Off-hand clicks get the default handling, so only the main-hand interaction reaches the
        // dialog.
        if (hand != class_1268.field_5808) return super.method_5992(player, hand)
        // Only server-side players get the payload, and the world check guards that side again; on
        // the client the method still reaches the success return below.
        if (player is class_3222 && !((player as EntityAccessor).`mcs$getWorld`().method_8608())) {
            // Open dialog UI on client
            ServerPlayNetworking.send(player, NpcDialogS2CPayload(
                entityId = this.method_5628(),
                npcName = "Jesse",
                dialogText = "Hey there! I'm Jesse. What's up?",
                option1 = "Let's go on an adventure!",
                option2 = "How are you doing?",
                option3 = "Can you help me fight?",
                option4 = "Goodbye!"
            ))
        }
        // Main-hand clicks report success on both sides, even when no payload was sent.
        return class_1269.field_5812
    }

    // --- Damage reaction ---

    override fun method_64397(world: class_3218, source: class_1282, amount: Float): Boolean {
        // The base handler runs first, and its result decides whether the hit counts.
        val result = super.method_64397(world, source, amount)
        // Rejected hits and zero damage leave the emotion unchanged; the 30 ticks passed here
        // equal PAIN's default duration in EmotionType.
        if (result && amount > 0) {
            // Use TriggerManager for proper emotion management
            TriggerManager.setEmotionState(
                this,
                EmotionState.of(
                    EmotionType.PAIN, 1.0f, 30, true
                )
            )
        }
        return result
    }

    companion object {
        fun createJesseAttributes(): class_5132.class_5133 {
            // Starts from the shared mob attribute base and overrides five values, for example
            // 20.0 for field_23716 and 0.25 for field_23719.
            return class_1308.method_26828()
                .method_26868(class_5134.field_23719, 0.25)
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23721, 5.0)
                .method_26868(class_5134.field_23723, 1.0)
                .method_26868(class_5134.field_23717, 16.0)
        }
    }
}
