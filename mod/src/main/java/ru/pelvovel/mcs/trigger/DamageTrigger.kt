package ru.pelvovel.mcs.trigger

import java.util.UUID
import net.minecraft.class_3222
import ru.pelvovel.mcs.emotion.EmotionState
import ru.pelvovel.mcs.emotion.EmotionType

/**
 * Triggers PAIN emotion when a player takes damage.
 * Duration: 30 ticks (1.5 seconds).
 */
class DamageTrigger : EmotionTrigger {

    override val priority: Int = 5

    // Damage amounts recorded since the last evaluation, per player
    private val recentDamage = mutableMapOf<UUID, Float>()

    override fun evaluate(player: class_3222): EmotionEvent? {
        val uuid = player.method_5667()
        // remove reads and clears in one step, so a hit yields at most one PAIN event. Several
        // hits before an evaluation keep only the last amount, and that amount does not affect
        // intensity.
        val damage = recentDamage.remove(uuid)
        
        if (damage != null) {
            return EmotionEvent(
                type = EmotionType.PAIN,
                intensity = 1.0f,
                durationTicks = 30
            )
        }
        return null
    }

    /**
     * Called when player takes damage.
     */
    fun onDamage(player: class_3222, amount: Float) {
        // The immediate state is forced, so it replaces an active unforced emotion. The PAIN event
        // evaluated later is unforced and cannot.
        recentDamage[player.method_5667()] = amount
        // Also set immediate emotion (don't wait for tick evaluation)
        TriggerManager.setEmotionState(player, EmotionState.of(
            type = EmotionType.PAIN,
            intensity = 1.0f,
            durationTicks = 30,
            isForced = true
        ))
    }

    companion object {
        fun getInstance(): DamageTrigger? {
            // Returns null until TriggerManager.initialize has registered a DamageTrigger.
            return TriggerManager.getTrigger(DamageTrigger::class.java)
        }
    }
}
