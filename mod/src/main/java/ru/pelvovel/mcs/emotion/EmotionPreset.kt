/*
 * Holds one facial pose as offsets and scales for brows, eyes and pupils, plus a mouth shape and
 * openness, and blends two poses through lerp. The numeric values are interpolated linearly. The
 * two enum fields switch from this pose to the target once the blend passes the midpoint.
 */
package ru.pelvovel.mcs.emotion

import org.joml.Vector2f

data class EmotionPreset(
    val emotionType: EmotionType,
    val eyebrowOffsetLeft: Vector2f = Vector2f(0f, 0f),
    val eyebrowOffsetRight: Vector2f = Vector2f(0f, 0f),
    val eyeScaleLeft: Vector2f = Vector2f(1f, 1f),
    val eyeScaleRight: Vector2f = Vector2f(1f, 1f),
    val pupilOffset: Vector2f = Vector2f(0f, 0f),
    val mouthShape: MouthShape = MouthShape.NEUTRAL,
    val mouthOpenness: Float = 0f
) {
    fun lerp(target: EmotionPreset, t: Float): EmotionPreset {
        // t is clamped first, so t=-2 returns this and t=3 returns target: the same instances, not
        // blended copies.
        val ct = t.coerceIn(0f, 1f)
        if (ct <= 0f) return this
        if (ct >= 1f) return target
        // Fresh Vector2f objects are built, so a blended preset shares no mutable vector with
        // either input.
        return EmotionPreset(
            emotionType = if (ct > 0.5f) target.emotionType else emotionType,
            eyebrowOffsetLeft = Vector2f(
                lerpFloat(eyebrowOffsetLeft.x, target.eyebrowOffsetLeft.x, ct),
                lerpFloat(eyebrowOffsetLeft.y, target.eyebrowOffsetLeft.y, ct)
            ),
            eyebrowOffsetRight = Vector2f(
                lerpFloat(eyebrowOffsetRight.x, target.eyebrowOffsetRight.x, ct),
                lerpFloat(eyebrowOffsetRight.y, target.eyebrowOffsetRight.y, ct)
            ),
            eyeScaleLeft = Vector2f(
                lerpFloat(eyeScaleLeft.x, target.eyeScaleLeft.x, ct),
                lerpFloat(eyeScaleLeft.y, target.eyeScaleLeft.y, ct)
            ),
            eyeScaleRight = Vector2f(
                lerpFloat(eyeScaleRight.x, target.eyeScaleRight.x, ct),
                lerpFloat(eyeScaleRight.y, target.eyeScaleRight.y, ct)
            ),
            pupilOffset = Vector2f(
                lerpFloat(pupilOffset.x, target.pupilOffset.x, ct),
                lerpFloat(pupilOffset.y, target.pupilOffset.y, ct)
            ),
            mouthShape = if (ct > 0.5f) target.mouthShape else mouthShape,
            mouthOpenness = lerpFloat(mouthOpenness, target.mouthOpenness, ct)
        )
    }

    companion object {
        /**
         * Plain linear interpolation: a=0, b=0.15, t=0.4 gives 0.06.
         */
        private fun lerpFloat(a: Float, b: Float, t: Float): Float = a + (b - a) * t
    }
}
