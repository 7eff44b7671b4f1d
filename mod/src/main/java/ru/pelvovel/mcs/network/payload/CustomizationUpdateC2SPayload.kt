/*
 * Carries only a PlayerCustomization as a network payload, whose ID is built from "mcs" and
 * "customization_update". Unlike the sync payload it has no UUID field. Its bytes are therefore
 * just PlayerCustomization's own buffer format.
 */
package ru.pelvovel.mcs.network.payload

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

import ru.pelvovel.mcs.customization.PlayerCustomization

data class CustomizationUpdateC2SPayload(
    val customization: PlayerCustomization
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<CustomizationUpdateC2SPayload> = ID

    companion object {
        val ID: class_8710.class_9154<CustomizationUpdateC2SPayload> =
            class_8710.class_9154(class_2960.method_60655("mcs", "customization_update"))

        val CODEC: class_9139<class_9129, CustomizationUpdateC2SPayload> =
            object : class_9139<class_9129, CustomizationUpdateC2SPayload> {
                override fun encode(buf: class_9129, payload: CustomizationUpdateC2SPayload) {
                    PlayerCustomization.writeToBuf(buf, payload.customization)
                }

                // This decode only holds as long as readFromBuf consumes exactly what writeToBuf
                // produced, since no other field exists to check or skip.
                override fun decode(buf: class_9129): CustomizationUpdateC2SPayload =
                    CustomizationUpdateC2SPayload(PlayerCustomization.readFromBuf(buf))
            }
    }
}
