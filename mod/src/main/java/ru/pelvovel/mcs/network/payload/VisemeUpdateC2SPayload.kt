/*
 * Client-to-server message carrying one viseme as a bare int, written and read with the same two
 * buf calls the emotion request uses.
 */
package ru.pelvovel.mcs.network.payload

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

data class VisemeUpdateC2SPayload(
    val visemeId: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<VisemeUpdateC2SPayload> = ID

    companion object {
        val ID: class_8710.class_9154<VisemeUpdateC2SPayload> =
            class_8710.class_9154(class_2960.method_60655("mcs", "viseme_update"))

        val CODEC: class_9139<class_9129, VisemeUpdateC2SPayload> =
            object : class_9139<class_9129, VisemeUpdateC2SPayload> {
                override fun encode(buf: class_9129, payload: VisemeUpdateC2SPayload) {
                    // The int goes out as given; the tests build it from Viseme ordinals such as
                    // OPEN_AA and CLOSED, and decode accepts any int.
                    buf.method_10804(payload.visemeId)
                }

                override fun decode(buf: class_9129): VisemeUpdateC2SPayload =
                    VisemeUpdateC2SPayload(buf.method_10816())
            }
    }
}
