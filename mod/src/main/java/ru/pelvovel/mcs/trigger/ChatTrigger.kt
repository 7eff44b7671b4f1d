package ru.pelvovel.mcs.trigger

import net.minecraft.class_3222
import ru.pelvovel.mcs.emotion.EmotionState
import ru.pelvovel.mcs.emotion.EmotionType

/**
 * Chat message trigger — when a player sends a message,
 * they get a brief "talking" emotion state.
 */
object ChatTrigger : EmotionTrigger {

    override val priority: Int = 50

    /**
     * Always returns null, so this trigger never wins a tick evaluation. Its state comes only from
     * onChatMessage.
     */
    override fun evaluate(player: class_3222): EmotionEvent? {
        // Chat is event-driven, not polled — return null during tick evaluation
        return null
    }

    /**
     * Called when a player sends a chat message.
     * Sets them to TALKING emotion for a short while.
     */
    fun onChatMessage(player: class_3222, message: String) {
        // Longer messages = slightly longer talking emotion
        val duration = (20 + message.length * 2).coerceAtMost(100)
        // The duration is 20 ticks plus 2 per character, capped at 100. "hi" gives 24 ticks, and
        // 40 or more characters give 100.
        val state = EmotionState(
            type = EmotionType.TALKING,
            intensity = 1f,
            ticksRemaining = duration,
            durationTicks = duration
        )
        TriggerManager.setEmotionState(player, state)
    }
}
