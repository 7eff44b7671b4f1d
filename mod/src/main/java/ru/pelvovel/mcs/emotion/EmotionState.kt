/*
 * Immutable record of the current emotion with an optional countdown, advanced one step per call
 * to tick. A negative ticksRemaining means the state never expires. Timed states fade their
 * intensity over the last fifth of their duration and drop to the shared neutral state when the
 * count runs out.
 */
package ru.pelvovel.mcs.emotion

data class EmotionState(
    val type: EmotionType = EmotionType.NEUTRAL,
    val intensity: Float = 1f,
    val durationTicks: Int = -1,
    val ticksRemaining: Int = -1,
    val isForced: Boolean = false
) {
    val progress: Float
        get() = if (ticksRemaining >= 0 && durationTicks > 0) {
            ticksRemaining.toFloat() / durationTicks
        } else {
            1f
        }

    val effectiveIntensity: Float
        get() {
            val fadeStartThreshold = 0.2f
            // Below 0.2 progress, intensity ramps down linearly: intensity 0.8 at progress 0.1
            // gives 0.8 * 0.5 = 0.4.
            return if (progress < fadeStartThreshold) {
                intensity * (progress / fadeStartThreshold)
            } else {
                intensity
            }
        }

    val isExpired: Boolean
        get() = ticksRemaining == 0

    val isNeutral: Boolean
        get() = type == EmotionType.NEUTRAL

    fun tick(): EmotionState {
        if (ticksRemaining < 0) return this
        // At one or zero ticks left, this returns the untimed neutral state instead of counting
        // down to 0.
        if (ticksRemaining <= 1) return NEUTRAL_STATE
        return copy(ticksRemaining = ticksRemaining - 1)
    }

    companion object {
        val NEUTRAL_STATE = EmotionState(
            type = EmotionType.NEUTRAL,
            intensity = 1f,
            durationTicks = -1,
            ticksRemaining = -1,
            isForced = false
        )

        /**
         * Intensity is clamped to 0..1 but durationTicks is not; a negative duration gives an
         * untimed state.
         */
        fun of(
            type: EmotionType,
            intensity: Float = 1f,
            durationTicks: Int = type.defaultDurationTicks,
            isForced: Boolean = false
        ): EmotionState = EmotionState(
            type = type,
            intensity = intensity.coerceIn(0f, 1f),
            durationTicks = durationTicks,
            ticksRemaining = durationTicks,
            isForced = isForced
        )
    }
}
