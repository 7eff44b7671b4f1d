package ru.pelvovel.mcs

import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import ru.pelvovel.mcs.emotion.EmotionState
import ru.pelvovel.mcs.emotion.EmotionType
import ru.pelvovel.mcs.entity.McsEntities
import ru.pelvovel.mcs.trigger.TriggerManager

class TriggerRulesTest {

    /**
     * Each case gets a new entity, so no state carries over from one case to the next.
     */
    private fun freshEntity() = McsEntities.JESSE.method_5883(Main.start().server.method_30002())

    /**
     * Applies the states in order and returns the type that holds at the end.
     */
    private fun applied(vararg states: EmotionState): EmotionType {
        val entity = freshEntity()
        states.forEach { TriggerManager.setEmotionState(entity, it) }
        return TriggerManager.getState(entity.method_5667()).type
    }

    @Test
    fun `forced states, priorities and neutral`() {
        // a forced state beats an unforced one of higher priority
        assertEquals(EmotionType.HAPPY, applied(EmotionState.of(EmotionType.PAIN), EmotionState.of(EmotionType.HAPPY, isForced = true)))
        // an unforced state cannot replace a live forced one, whatever its priority
        assertEquals(EmotionType.HAPPY, applied(EmotionState.of(EmotionType.HAPPY, isForced = true), EmotionState.of(EmotionType.PAIN)))
        // a lower priority cannot replace a live higher one; an equal or higher one can
        assertEquals(EmotionType.ANGRY, applied(EmotionState.of(EmotionType.ANGRY), EmotionState.of(EmotionType.SAD)))
        assertEquals(EmotionType.SCARED, applied(EmotionState.of(EmotionType.ANGRY), EmotionState.of(EmotionType.SCARED)))
        // NEUTRAL always applies, even over a forced state
        assertEquals(EmotionType.NEUTRAL, applied(EmotionState.of(EmotionType.PAIN, isForced = true), EmotionState.NEUTRAL_STATE))
    }
}
