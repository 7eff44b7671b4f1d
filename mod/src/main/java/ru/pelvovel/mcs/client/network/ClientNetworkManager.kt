/*
 * Sends this client's viseme and emotion changes outward, preferring the server's play channels
 * and falling back to McsProxLibNetworking. Each send method first checks canSend for its payload
 * id. A successful server send returns at once, so the fallback is used only when the channel is
 * absent or the send throws. Even then it runs only if VisemeConfig enables it and ProxLib was
 * detected.
 */
package ru.pelvovel.mcs.client.network

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_8710
import org.slf4j.LoggerFactory
import ru.pelvovel.mcs.client.voice.VisemeConfig
import ru.pelvovel.mcs.emotion.EmotionType
import ru.pelvovel.mcs.network.payload.EmotionRequestC2SPayload
import ru.pelvovel.mcs.network.payload.VisemeUpdateC2SPayload

@Environment(EnvType.CLIENT)
object ClientNetworkManager {

    private val logger = LoggerFactory.getLogger("MCS/ClientNetwork")

    private fun isServerChannelAvailable(payloadId: class_8710.class_9154<*>): Boolean {
        // Any exception from canSend is treated as the channel being unavailable, so the caller
        // moves on to the fallback instead of failing.
        return try {
            ClientPlayNetworking.canSend(payloadId)
        } catch (_: Exception) {
            false
        }
    }

    private fun isProxLibFallbackActive(): Boolean {
        return VisemeConfig.INSTANCE.enableProxLibFallback && McsProxLibNetworking.isAvailable()
    }

    fun sendVisemeUpdate(visemeId: Int) {
        if (isServerChannelAvailable(VisemeUpdateC2SPayload.ID)) {
            try {
                ClientPlayNetworking.send(VisemeUpdateC2SPayload(visemeId))
                return
            } catch (e: Exception) {
                logger.debug("Server viseme send failed, trying fallback: {}", e.message)
            }
        }

        if (isProxLibFallbackActive()) {
            McsProxLibNetworking.sendViseme(visemeId)
        }
    }

    fun sendEmotionRequest(type: EmotionType) {
        if (isServerChannelAvailable(EmotionRequestC2SPayload.ID)) {
            try {
                ClientPlayNetworking.send(EmotionRequestC2SPayload(type))
                return
            } catch (e: Exception) {
                logger.debug("Server emotion send failed, trying fallback: {}", e.message)
            }
        }

        if (isProxLibFallbackActive()) {
            // The fallback sends the enum ordinal with full intensity 1.0 and a duration of at
            // least 20 ticks: a default of 5 becomes 20, while 40 stays 40.
            McsProxLibNetworking.sendEmotion(type.ordinal, 1.0f, type.defaultDurationTicks.coerceAtLeast(20))
        }
    }
}
