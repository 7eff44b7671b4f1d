/*
 * Defines a mob that sets up its goals, equips matching items it picks up and sends a dialog
 * payload when a player interacts with the main hand. When damage lands, it sets a forced PAIN
 * emotion through TriggerManager. Its happy look is left to LookAtPlayerHappyGoal, which switches
 * the emotion as it starts and stops. The companion object builds the attribute set with five
 * overridden values.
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
 * NPC Petra — a companion that shows MCS emotions and opens a dialog
 * when a player interacts with her.
 */
class PetraEntity(entityType: class_1299<out class_1314>, world: class_1937) : class_1314(entityType, world) {

    /**
     * Runs on every instance as it is built, applying the literal text "Petra" and two other
     * settings.
     */
    init {
        this.method_5665(class_2561.method_43470("Petra"))
        this.method_5880(true)
        this.method_5971()
    }

    /**
     * The look-at-player goal goes into field_6201 at priority 5, after the priority-1 entry and
     * before those at 6 and 8.
     */
    override fun method_5959() {
        field_6201.method_6277(1, class_1366(this, 1.0, true))
        field_6185.method_6277(1, class_1399(this))
        field_6185.method_6277(2, class_1400(this, class_1588::class.java, true))
        
        addLookAtPlayerGoal()
        
        field_6201.method_6277(6, class_1394(this, 1.0))
        field_6201.method_6277(8, class_1376(this))
    }

    private fun addLookAtPlayerGoal() {
        field_6201.method_6277(5, LookAtPlayerHappyGoal(this, 8.0f))
    }

    /**
     * Any stack carrying the field_55878 component qualifies. method_5939 returns this, so the
     * pickup override accepts exactly those stacks.
     */
    private fun isWeapon(stack: class_1799): Boolean {
        return stack.method_57826(class_9334.field_55878)
    }

    override fun method_5939(stack: class_1799): Boolean {
        return this.isWeapon(stack)
    }

    override fun method_5949(world: class_3218, itemEntity: class_1542) {
        val stack = itemEntity.method_6983()
        if (this.method_5939(stack)) {
            // A non-empty item already in slot field_6173 is passed to method_5775 first, so the
            // new stack doesn't simply replace it unseen.
            val existingWeapon = this.method_6118(class_1304.field_6173)
            if (!existingWeapon.method_7960()) this.method_5775(world, existingWeapon)

            this.method_5673(class_1304.field_6173, stack.method_7972())
            itemEntity.method_31472()
            this.method_6103(itemEntity, stack.method_7947())
        }
    }

    override fun method_5992(player: class_1657, hand: class_1268): class_1269 {
        // Only hand field_5808 is handled here; any other hand falls through to the superclass.
        if (hand != class_1268.field_5808) return super.method_5992(player, hand)
        
        // The payload is sent only for a class_3222 player whose world returns false from
        // method_8608. In every case the method returns field_5812.
        if (player is class_3222 && !(player as EntityAccessor).`mcs$getWorld`().method_8608()) {
            // entityId ties the dialog to this entity; the text and the four options are fixed.
            val payload = NpcDialogS2CPayload(
                entityId = this.method_5628(),
                npcName = "Petra",
                dialogText = "Hey! I'm Petra. Ready for another adventure?",
                option1 = "Let's go!",
                option2 = "What's the plan?",
                option3 = "Stay here and guard.",
                option4 = "See you later!"
            )
            ServerPlayNetworking.send(player, payload)
        }
        return class_1269.field_5812
    }

    override fun method_64397(world: class_3218, source: class_1282, amount: Float): Boolean {
        val result = super.method_64397(world, source, amount)
        // A hit the superclass rejected, or an amount of 0, leaves the emotion unchanged. The
        // 30-tick duration is positive, and syncEmotionToTrackers counts a positive duration as
        // forced.
        if (result && amount > 0f) {
            // Triggers a "pain" expression when damaged
            TriggerManager.setEmotionState(this, EmotionState.of(EmotionType.PAIN, 1.0f, 30, true))
        }
        return result
    }

    companion object {
        /**
         * Starts from the builder returned by class_1308.method_26828, and each chained call sets
         * one attribute value.
         */
        fun createPetraAttributes(): class_5132.class_5133 =
            class_1308.method_26828()
                .method_26868(class_5134.field_23719, 0.28)
                .method_26868(class_5134.field_23716, 24.0)
                .method_26868(class_5134.field_23721, 5.0)
                .method_26868(class_5134.field_23723, 1.0)
                .method_26868(class_5134.field_23717, 16.0)
    }
}
