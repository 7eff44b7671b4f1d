/*
 * Keeps a process-wide map from emotion type to its facial preset. registerDefaults fills the map
 * with built-in poses, and get answers lookups with a fallback to neutral. register overwrites any
 * earlier entry for a type. If registerDefaults is called after custom registrations, it replaces
 * them for the twelve types it covers; registrations made after it override the defaults. The map
 * is a plain mutable map with no locking, so callers must coordinate writes with concurrent reads
 * themselves.
 */
package ru.pelvovel.mcs.emotion

import org.joml.Vector2f
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object EmotionRegistry {
    private val logger: Logger = LoggerFactory.getLogger("MCS/EmotionRegistry")
    /**
     * The map is read directly by get and copied by allPresets; nothing else holds a reference to
     * it.
     */
    private val presets = mutableMapOf<EmotionType, EmotionPreset>()

    /**
     * Registers twelve presets, one each for NEUTRAL through CONFUSED, replacing whatever was
     * stored for those types.
     */
    fun registerDefaults() {
        // Neutral matches the EmotionPreset constructor defaults field for field, so it equals the
        // last-resort fallback that get builds.
        register(
            EmotionType.NEUTRAL, EmotionPreset(
                emotionType = EmotionType.NEUTRAL,
                eyebrowOffsetLeft = Vector2f(0f, 0f),
                eyebrowOffsetRight = Vector2f(0f, 0f),
                eyeScaleLeft = Vector2f(1f, 1f),
                eyeScaleRight = Vector2f(1f, 1f),
                pupilOffset = Vector2f(0f, 0f),
                mouthShape = MouthShape.NEUTRAL,
                mouthOpenness = 0f
            )
        )

        // The numbers are relative to the neutral pose: offsets away from 0 and scales away from
        // 1. For example, HAPPY sets both eye scale y values to 0.85 against neutral's 1.
        register(
            EmotionType.HAPPY, EmotionPreset(
                emotionType = EmotionType.HAPPY,
                eyebrowOffsetLeft = Vector2f(0f, 0.15f),
                eyebrowOffsetRight = Vector2f(0f, 0.15f),
                eyeScaleLeft = Vector2f(1f, 0.85f),
                eyeScaleRight = Vector2f(1f, 0.85f),
                pupilOffset = Vector2f(0f, 0f),
                mouthShape = MouthShape.SMILE,
                mouthOpenness = 0.1f
            )
        )

        register(
            EmotionType.SAD, EmotionPreset(
                emotionType = EmotionType.SAD,
                eyebrowOffsetLeft = Vector2f(0.1f, -0.2f),
                eyebrowOffsetRight = Vector2f(0.1f, -0.2f),
                eyeScaleLeft = Vector2f(1f, 0.8f),
                eyeScaleRight = Vector2f(1f, 0.8f),
                pupilOffset = Vector2f(0f, 0.15f),
                mouthShape = MouthShape.FROWN,
                mouthOpenness = 0f
            )
        )

        register(
            EmotionType.ANGRY, EmotionPreset(
                emotionType = EmotionType.ANGRY,
                eyebrowOffsetLeft = Vector2f(-0.2f, -0.3f),
                eyebrowOffsetRight = Vector2f(-0.2f, -0.3f),
                eyeScaleLeft = Vector2f(1.1f, 0.7f),
                eyeScaleRight = Vector2f(1.1f, 0.7f),
                pupilOffset = Vector2f(0f, 0f),
                mouthShape = MouthShape.FROWN,
                mouthOpenness = 0.15f
            )
        )

        // Among the defaults, SURPRISED has the largest eye scales (1.3, 1.4) and the largest
        // mouthOpenness, 0.6.
        register(
            EmotionType.SURPRISED, EmotionPreset(
                emotionType = EmotionType.SURPRISED,
                eyebrowOffsetLeft = Vector2f(0.1f, 0.4f),
                eyebrowOffsetRight = Vector2f(0.1f, 0.4f),
                eyeScaleLeft = Vector2f(1.3f, 1.4f),
                eyeScaleRight = Vector2f(1.3f, 1.4f),
                pupilOffset = Vector2f(0f, 0f),
                mouthShape = MouthShape.OPEN,
                mouthOpenness = 0.6f
            )
        )

        register(
            EmotionType.PAIN, EmotionPreset(
                emotionType = EmotionType.PAIN,
                eyebrowOffsetLeft = Vector2f(-0.15f, -0.2f),
                eyebrowOffsetRight = Vector2f(-0.15f, -0.2f),
                eyeScaleLeft = Vector2f(0.9f, 0.5f),
                eyeScaleRight = Vector2f(0.9f, 0.5f),
                pupilOffset = Vector2f(0f, 0f),
                mouthShape = MouthShape.OPEN,
                mouthOpenness = 0.4f
            )
        )

        register(
            EmotionType.DETERMINED, EmotionPreset(
                emotionType = EmotionType.DETERMINED,
                eyebrowOffsetLeft = Vector2f(-0.05f, -0.1f),
                eyebrowOffsetRight = Vector2f(-0.05f, -0.1f),
                eyeScaleLeft = Vector2f(1f, 0.9f),
                eyeScaleRight = Vector2f(1f, 0.9f),
                pupilOffset = Vector2f(0f, -0.05f),
                mouthShape = MouthShape.NEUTRAL,
                mouthOpenness = 0f
            )
        )

        register(
            EmotionType.TALKING, EmotionPreset(
                emotionType = EmotionType.TALKING,
                eyebrowOffsetLeft = Vector2f(0f, 0.05f),
                eyebrowOffsetRight = Vector2f(0f, 0.05f),
                eyeScaleLeft = Vector2f(1f, 1f),
                eyeScaleRight = Vector2f(1f, 1f),
                pupilOffset = Vector2f(0f, 0f),
                mouthShape = MouthShape.TALKING_A,
                mouthOpenness = 0.35f
            )
        )

        register(
            EmotionType.SCARED, EmotionPreset(
                emotionType = EmotionType.SCARED,
                eyebrowOffsetLeft = Vector2f(0.15f, 0.35f),
                eyebrowOffsetRight = Vector2f(0.15f, 0.35f),
                eyeScaleLeft = Vector2f(1.2f, 1.3f),
                eyeScaleRight = Vector2f(1.2f, 1.3f),
                pupilOffset = Vector2f(0f, 0f),
                mouthShape = MouthShape.OPEN,
                mouthOpenness = 0.3f
            )
        )

        // SMUG and CONFUSED are the only defaults whose left and right brows and eyes differ.
        register(
            EmotionType.SMUG, EmotionPreset(
                emotionType = EmotionType.SMUG,
                eyebrowOffsetLeft = Vector2f(0f, 0.2f),
                eyebrowOffsetRight = Vector2f(0.05f, -0.1f),
                eyeScaleLeft = Vector2f(1f, 0.8f),
                eyeScaleRight = Vector2f(1f, 1f),
                pupilOffset = Vector2f(0f, 0f),
                mouthShape = MouthShape.SMILE_B,
                mouthOpenness = 0f
            )
        )

        register(
            EmotionType.LAUGHING, EmotionPreset(
                emotionType = EmotionType.LAUGHING,
                eyebrowOffsetLeft = Vector2f(0f, 0.1f),
                eyebrowOffsetRight = Vector2f(0f, 0.1f),
                eyeScaleLeft = Vector2f(1.1f, 0.6f),
                eyeScaleRight = Vector2f(1.1f, 0.6f),
                pupilOffset = Vector2f(0f, 0.1f),
                mouthShape = MouthShape.SMILE_C,
                mouthOpenness = 0.5f
            )
        )

        // CONFUSED is the only default with a nonzero horizontal pupil offset.
        register(
            EmotionType.CONFUSED, EmotionPreset(
                emotionType = EmotionType.CONFUSED,
                eyebrowOffsetLeft = Vector2f(0.1f, 0.2f),
                eyebrowOffsetRight = Vector2f(0f, -0.2f),
                eyeScaleLeft = Vector2f(1.1f, 1.1f),
                eyeScaleRight = Vector2f(1f, 0.8f),
                pupilOffset = Vector2f(-0.1f, -0.1f),
                mouthShape = MouthShape.NONE,
                mouthOpenness = 0f
            )
        )

        // presets.size counts every entry in the map, including types registered before this call,
        // so it reports the map's total, not just these twelve.
        logger.info("Registered {} default emotion presets", presets.size)
    }

    /**
     * No duplicate check: a second call for the same type silently replaces the first, and the
     * last registration wins.
     */
    fun register(type: EmotionType, preset: EmotionPreset) {
        presets[type] = preset
        logger.debug("Registered emotion preset: {}", type.name)
    }

    /**
     * Lookup order is the requested type, then the registered NEUTRAL preset, then a new default
     * preset, so the result is never null, even before registerDefaults. Either fallback carries
     * emotionType NEUTRAL, not the requested type.
     */
    fun get(type: EmotionType): EmotionPreset =
        presets[type] ?: presets[EmotionType.NEUTRAL] ?: EmotionPreset(EmotionType.NEUTRAL)

    /**
     * Returns a snapshot copy. Later registrations do not appear in it, and callers cannot change
     * the registry through it.
     */
    fun allPresets(): Map<EmotionType, EmotionPreset> = presets.toMap()
}
