package ru.pelvovel.mcs.trigger

import net.minecraft.class_3222

/**
 * Interface for emotion triggers.
 * Each trigger evaluates player state and optionally produces an emotion event.
 * Triggers are evaluated in descending priority order.
 */
interface EmotionTrigger {
    /** Priority level — higher number = higher priority. */
    val priority: Int

    /** Evaluate the trigger for a player. Returns an emotion event if conditions are met, null otherwise. */
    fun evaluate(player: class_3222): EmotionEvent?
}
