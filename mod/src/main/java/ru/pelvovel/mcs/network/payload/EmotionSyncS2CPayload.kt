/*
 * Packs one player's emotion state, made of a type number, an intensity and a duration in ticks
 * and keyed by the player's UUID, into a network payload. The companion's ID tags it under
 * namespace "mcs" and path "emotion_sync". CODEC turns it into buffer bytes and back, so encode
 * and decode must keep the same field order.
 */
package ru.pelvovel.mcs.network.payload

import java.util.UUID

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class EmotionSyncS2CPayload(
    val playerUuid: UUID,
    val emotionTypeId: Int,
    val intensity: Float,
    val durationTicks: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<EmotionSyncS2CPayload> = ID

    companion object {
        val ID: class_8710.class_9154<EmotionSyncS2CPayload> =
            class_8710.class_9154(class_2960.method_60655("mcs", "emotion_sync"))

        val CODEC: class_9139<class_9129, EmotionSyncS2CPayload> =
            object : class_9139<class_9129, EmotionSyncS2CPayload> {
                override fun encode(buf: class_9129, payload: EmotionSyncS2CPayload) {
                    buf.method_10797(payload.playerUuid)
                    buf.method_10804(payload.emotionTypeId)
                    buf.method_52941(payload.intensity)
                    // The duration uses the same write call as the type number, so decode reads
                    // both back with the same matching read call.
                    buf.method_10804(payload.durationTicks)
                }

                override fun decode(buf: class_9129): EmotionSyncS2CPayload =
                    EmotionSyncS2CPayload(
                        buf.method_10790(),
                        buf.method_10816(),
                        buf.readFloat(),
                        buf.method_10816()
                    )
            }
    }
}
