package ru.pelvovel.mcs.trigger

import ru.pelvovel.mcs.emotion.EmotionType

/**
 * Represents a trigger's desired emotion output.
 */
data class EmotionEvent(
    val type: EmotionType,
    val intensity: Float,
    val durationTicks: Int = type.defaultDurationTicks
)
