package ru.pelvovel.mcs.emotion

/**
 * Emotion types supported by MCS.
 * Each type has a priority and a default duration in ticks.
 */
enum class EmotionType(val priority: Int, val defaultDurationTicks: Int) {
    /**
     * NEUTRAL is entry 0, the fallback of fromId, and the only type with a negative default
     * duration.
     */
    NEUTRAL(priority = 0, defaultDurationTicks = -1),
    HAPPY(priority = 2, defaultDurationTicks = 60),
    SAD(priority = 2, defaultDurationTicks = 80),
    ANGRY(priority = 3, defaultDurationTicks = 60),
    SURPRISED(priority = 4, defaultDurationTicks = 20),
    PAIN(priority = 5, defaultDurationTicks = 30),
    DETERMINED(priority = 1, defaultDurationTicks = 40),
    /** Active while speaking */
    TALKING(priority = 3, defaultDurationTicks = 10),
    /** Fear/horror */
    SCARED(priority = 4, defaultDurationTicks = 100),
    /** Smug/confident */
    SMUG(priority = 2, defaultDurationTicks = 60),
    /** Laughing */
    LAUGHING(priority = 2, defaultDurationTicks = 60),
    /** Confused */
    CONFUSED(priority = 3, defaultDurationTicks = 80);

    companion object {
        /**
         * Ids are declaration positions, so reordering entries changes every id; an out-of-range
         * id, negative included, gives NEUTRAL.
         */
        fun fromId(id: Int): EmotionType = entries.getOrElse(id) { NEUTRAL }
    }
}
