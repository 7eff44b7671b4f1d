/*
 * Emits a SCARED event whenever health reads below six, with intensity rising as health falls; it
 * keeps no state, so each evaluation judges only the current reading.
 */
package ru.pelvovel.mcs.trigger

import net.minecraft.class_3222
import ru.pelvovel.mcs.emotion.EmotionType

/**
 * Triggers SCARED emotion when player's health is below the threshold.
 */
class LowHealthTrigger : EmotionTrigger {

    override val priority: Int = 4

    companion object {
        private const val HEALTH_THRESHOLD = 6f // 3 hearts
    }

    override fun evaluate(player: class_3222): EmotionEvent? {
        val health = player.method_6032()

        if (health < HEALTH_THRESHOLD) {
            // Clamped to 0.3–1: health 3 gives 0.5, while health 5 gives about 0.17, which is
            // raised to 0.3.
            val intensity = (1f - (health / HEALTH_THRESHOLD)).coerceIn(0.3f, 1f)
            return EmotionEvent(
                type = EmotionType.SCARED,
                intensity = intensity,
                durationTicks = 100
            )
        }

        return null
    }
}
