package ru.pelvovel.mcs.client.state

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import ru.pelvovel.mcs.emotion.EmotionPreset
import ru.pelvovel.mcs.emotion.EmotionRegistry
import ru.pelvovel.mcs.emotion.EmotionState
import ru.pelvovel.mcs.emotion.EmotionType
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Client-side emotion state cache.
 *
 * Stores per-player emotion states and provides interpolated
 * emotion presets for blend-smooth rendering.
 *
 * ## Interpolation
 *
 * When a new emotion is received, the manager blends between
 * the old and new presets over several ticks. This
 * prevents jarring visual transitions.
 */
@Environment(EnvType.CLIENT)
object ClientEmotionStateManager {
    private val states: ConcurrentHashMap<UUID, AnimatedEmotionState> = ConcurrentHashMap()

    /**
     * Applies a received emotion state update with animated blending.
     *
     * @param playerUuid The affected player's UUID.
     * @param emotionType The received emotion type.
     * @param intensity The received intensity.
     * @param durationTicks The received duration.
     */
    fun updateState(playerUuid: UUID, emotionType: EmotionType, intensity: Float, durationTicks: Int) {
        // The first update for a player creates their state, so callers need no separate
        // registration step.
        val state: AnimatedEmotionState = states.getOrPut(playerUuid) { AnimatedEmotionState() }
        state.setTarget(emotionType, intensity, durationTicks)
    }

    /**
     * Returns the current interpolated emotion preset for a player's render.
     *
     * @param playerUuid The player to query.
     * @param tickDelta Partial tick for sub-tick interpolation.
     * @return The blended emotion preset.
     */
    fun getInterpolatedPreset(playerUuid: UUID, tickDelta: Float): EmotionPreset {
        // An untracked player renders as NEUTRAL instead of failing.
        val state: AnimatedEmotionState = states[playerUuid] ?: return EmotionRegistry.get(EmotionType.NEUTRAL)
        return state.getInterpolated(tickDelta)
    }

    /**
     * Returns the raw emotion state for a player.
     *
     * @param playerUuid The player to query.
     * @return The emotion state, or null if not tracked.
     */
    fun getState(playerUuid: UUID): EmotionState? {
        return states[playerUuid]?.currentState
    }

    /**
     * Ticks all animated states.
     */
    fun tick() {
        for (state: AnimatedEmotionState in states.values) {
            state.tick()
        }
    }

    /**
     * Removes tracking of a disconnected player.
     *
     * @param playerUuid The player to remove.
     */
    fun removePlayer(playerUuid: UUID) {
        states.remove(playerUuid)
    }

    /**
     * Clears all tracked states.
     */
    fun clearAll() {
        states.clear()
    }

    /**
     * Smoothly transitioning animated state for a single player.
     */
    @Environment(EnvType.CLIENT)
    class AnimatedEmotionState {
        var currentState: EmotionState = EmotionState.NEUTRAL_STATE
            private set
        private var currentPreset: EmotionPreset = EmotionRegistry.get(EmotionType.NEUTRAL)
        private var targetPreset: EmotionPreset = currentPreset
        private var blendProgress: Float = 1.0f


        /**
         * Sets a new target emotion. The blend begins immediately.
         *
         * @param emotionType The target emotion type.
         * @param intensity The target intensity.
         * @param durationTicks The target duration.
         */
        fun setTarget(emotionType: EmotionType, intensity: Float, durationTicks: Int) {
            // This snapshots what is on screen, with the old state's intensity fade applied,
            // before the state is replaced. The new blend then starts from the visible face
            // instead of jumping.
            currentPreset = getInterpolated(1.0f)
            currentState = EmotionState.of(emotionType, intensity, durationTicks)
            targetPreset = EmotionRegistry.get(emotionType)
            blendProgress = 0.0f
        }

        fun tick() {
            // This is evaluated before currentState.tick() so the snapshot below still uses the
            // pre-tick intensity.
            val wasActive: Boolean = !currentState.isNeutral && !currentState.isExpired
                    && targetPreset.emotionType != EmotionType.NEUTRAL
            val visualBeforeExpiry: EmotionPreset? = if (wasActive) getInterpolated(1.0f) else null

            currentState = currentState.tick()

            if (blendProgress < 1.0f) {
                // At 0.15 per tick, a blend from 0 reaches 1 on the seventh tick (0.15 * 7 = 1.05,
                // clamped).
                blendProgress = (blendProgress + BLEND_SPEED).coerceAtMost(1.0f)
            }

            // This fires only once per emotion. After the retarget the target is NEUTRAL, so the
            // condition stays false until setTarget picks another type.
            val didExpire: Boolean = (currentState.isExpired || currentState.isNeutral)
                    && targetPreset.emotionType != EmotionType.NEUTRAL
            if (didExpire) {

                // Starting from the last visible preset keeps the fade to NEUTRAL free of a jump.
                currentPreset = visualBeforeExpiry ?: getInterpolated(1.0f)
                targetPreset = EmotionRegistry.get(EmotionType.NEUTRAL)
                blendProgress = 0.0f
            }
        }

        /**
         * Returns the interpolated emotion preset.
         *
         * The interpolation factor is `blendProgress + BLEND_SPEED * tickDelta`,
         * giving smooth sub-tick interpolation. Additionally, during the decay
         * phase (end of duration), intensity is factored in via linear lerp
         * from NEUTRAL toward the computed preset — this gives a fade-out effect
         * so emotions gradually disappear rather than snapping off.
         *
         * @param tickDelta Partial tick for sub-tick interpolation.
         * @return The fully interpolated emotion preset.
         */
        fun getInterpolated(tickDelta: Float): EmotionPreset {
            // For example, blendProgress 0.3 and tickDelta 0.5 give t = 0.3 + 0.075 = 0.375.
            val t: Float = (blendProgress + BLEND_SPEED * tickDelta).coerceIn(0.0f, 1.0f)
            val eased: Float = easeInOutCubic(t)
            var preset: EmotionPreset = currentPreset.lerp(targetPreset, eased)


            val effectiveIntensity: Float = currentState.effectiveIntensity
            // Intensity below 1 pulls the result toward NEUTRAL, and at 0 it is fully neutral.
            if (effectiveIntensity < 1.0f) {
                val neutral: EmotionPreset = EmotionRegistry.get(EmotionType.NEUTRAL)
                preset = neutral.lerp(preset, effectiveIntensity)
            }

            return preset
        }

        /**
         * Cubic ease-in-out function for smoother transitions.
         */
        private fun easeInOutCubic(t: Float): Float {
            // This curve is symmetric about 0.5: t = 0.25 gives 0.0625 and t = 0.75 gives 0.9375.
            return if (t < 0.5f) 4f * t * t * t
            else 1f - (-2f * t + 2f).let { it * it * it } / 2f
        }

        companion object {
            private const val BLEND_SPEED: Float = 0.15f
        }
    }
}
