package ru.pelvovel.mcs.entity.goal

import java.util.EnumSet
import net.minecraft.class_1314
import net.minecraft.class_1352
import net.minecraft.class_1657
import ru.pelvovel.mcs.emotion.EmotionState
import ru.pelvovel.mcs.emotion.EmotionType
import ru.pelvovel.mcs.mixin.EntityAccessor
import ru.pelvovel.mcs.trigger.TriggerManager

/**
 * Makes the mob look at the nearest visible player within [range] and
 * sets its emotion state to HAPPY while it is tracking that player.
 *
 * The entity is put in [EmotionState.NEUTRAL_STATE] when the goal stops.
 */
class LookAtPlayerHappyGoal(
    private val mob: class_1314,
    private val range: Float = 8f
) : class_1352() {

    private var targetPlayer: class_1657? = null

    init {
        // Goals claiming the same control flag do not run at the same time as this one.
        method_6265(EnumSet.of(class_1352.class_4134.field_18406))
    }

    override fun method_6264(): Boolean {
        val player = (mob as EntityAccessor).`mcs$getWorld`().method_18460(mob, range.toDouble()) ?: return false
        if (!mob.method_6057(player)) return false
        targetPlayer = player
        return true
    }

    override fun method_6266(): Boolean {
        val player = targetPlayer ?: return false
        if (!player.method_5805()) return false
        // Compared against range squared, so the default range of 8 gives a limit of 64.
        if (mob.method_5858(player) > range * range) return false
        return mob.method_6057(player)
    }

    override fun method_6269() {
        TriggerManager.setEmotionState(
            mob,
            EmotionState.of(EmotionType.HAPPY, intensity = 1.0f, durationTicks = -1)
        )
    }

    override fun method_6268() {
        val player = targetPlayer ?: return
        mob.method_5988().method_6226(player, 30f, 30f)
    }

    override fun method_6270() {
        // With no target, method_6266 fails until method_6264 picks a player again.
        targetPlayer = null
        TriggerManager.setEmotionState(mob, EmotionState.NEUTRAL_STATE)
    }
}
