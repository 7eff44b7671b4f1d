/*
 * Packs a player's UUID together with a PlayerCustomization into one network payload, whose ID is
 * built from "mcs" and "customization_sync" and is returned by method_56479. CODEC writes the UUID
 * and then hands the rest of the buffer to PlayerCustomization.writeToBuf. Decoding reads the two
 * parts back in the same order.
 */
package ru.pelvovel.mcs.network.payload

import java.util.UUID

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

import ru.pelvovel.mcs.customization.PlayerCustomization

data class CustomizationSyncS2CPayload(
    val playerUuid: UUID,
    val customization: PlayerCustomization
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<CustomizationSyncS2CPayload> = ID

    companion object {
        val ID: class_8710.class_9154<CustomizationSyncS2CPayload> =
            class_8710.class_9154(class_2960.method_60655("mcs", "customization_sync"))

        val CODEC: class_9139<class_9129, CustomizationSyncS2CPayload> =
            object : class_9139<class_9129, CustomizationSyncS2CPayload> {
                // The order of these two writes is the payload's byte layout. If it changes
                // without the same change in decode, the UUID and customization bytes will be read
                // from the wrong positions.
                override fun encode(buf: class_9129, payload: CustomizationSyncS2CPayload) {
                    buf.method_10797(payload.playerUuid)
                    PlayerCustomization.writeToBuf(buf, payload.customization)
                }

                override fun decode(buf: class_9129): CustomizationSyncS2CPayload {
                    val uuid = buf.method_10790()
                    val customization = PlayerCustomization.readFromBuf(buf)
                    return CustomizationSyncS2CPayload(uuid, customization)
                }
            }
    }
}
