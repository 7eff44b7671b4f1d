package ru.pelvovel.mcs.trigger

import net.minecraft.class_3222
import ru.pelvovel.mcs.emotion.EmotionType

/**
 * Triggers DETERMINED emotion when player is sprinting.
 * Duration: 40 ticks (2 seconds), intensity: 0.7.
 */
class SprintTrigger : EmotionTrigger {

    /**
     * Ranks below LowHealthTrigger's priority 4, so with descending evaluation the low-health
     * check comes before sprinting.
     */
    override val priority: Int = 1

    override fun evaluate(player: class_3222): EmotionEvent? {
        if (player.method_5624()) {
            return EmotionEvent(
                type = EmotionType.DETERMINED,
                intensity = 0.7f,
                durationTicks = 40
            )
        }
        return null
    }
}
