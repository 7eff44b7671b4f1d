/*
 * Client-to-server message carrying one EmotionType. CODEC writes the enum's ordinal and reads it
 * back through EmotionType.fromId, so client and server need the same EmotionType order.
 */
package ru.pelvovel.mcs.network.payload

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

import ru.pelvovel.mcs.emotion.EmotionType

data class EmotionRequestC2SPayload(
    val emotionType: EmotionType
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<EmotionRequestC2SPayload> = ID

    companion object {
        val ID: class_8710.class_9154<EmotionRequestC2SPayload> =
            class_8710.class_9154(class_2960.method_60655("mcs", "emotion_request"))

        val CODEC: class_9139<class_9129, EmotionRequestC2SPayload> =
            object : class_9139<class_9129, EmotionRequestC2SPayload> {
                override fun encode(buf: class_9129, payload: EmotionRequestC2SPayload) {
                    // Ordinal, not name: reordering or inserting EmotionType entries changes the
                    // number each emotion is sent as.
                    buf.method_10804(payload.emotionType.ordinal)
                }

                override fun decode(buf: class_9129): EmotionRequestC2SPayload =
                    EmotionRequestC2SPayload(EmotionType.fromId(buf.method_10816()))
            }
    }
}
