/*
 * Carries a single viseme number tied to a player's UUID as the payload "mcs"/"viseme_sync". CODEC
 * writes the UUID and then the id. Decode reads them back in that order straight into the
 * constructor, so the two sides must change together.
 */
package ru.pelvovel.mcs.network.payload

import java.util.UUID

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class VisemeSyncS2CPayload(
    val playerUuid: UUID,
    val visemeId     : Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<VisemeSyncS2CPayload> = ID

    companion object {
        val ID: class_8710.class_9154<VisemeSyncS2CPayload> =
            class_8710.class_9154(class_2960.method_60655("mcs", "viseme_sync"))

        val CODEC: class_9139<class_9129, VisemeSyncS2CPayload> =
            object : class_9139<class_9129, VisemeSyncS2CPayload> {
                override fun encode(buf: class_9129, payload: VisemeSyncS2CPayload) {
                    buf.method_10797(payload.playerUuid)
                    // This is the same write call used for the emotion type number, and decode
                    // reads it back with the matching call.
                    buf.method_10804(payload.visemeId)
                }

                override fun decode(buf: class_9129): VisemeSyncS2CPayload =
                    VisemeSyncS2CPayload(buf.method_10790(), buf.method_10816())
            }
    }
}
