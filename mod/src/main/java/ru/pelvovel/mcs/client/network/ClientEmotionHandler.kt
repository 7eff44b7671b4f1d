/*
 * Registers client-side handlers for three server-to-client payloads. Emotion sync maps the
 * payload's emotion id to an EmotionType and stores it per player in ClientEmotionStateManager.
 * Viseme sync forwards the decoded Viseme to VisemeManager. NPC dialog opens an NpcDialogScreen.
 * register must be called before these payloads arrive for them to be handled; the first two
 * handlers update state straight from the networking callback, while the dialog handler hands its
 * work to the client thread.
 */
package ru.pelvovel.mcs.client.network

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.slf4j.LoggerFactory
import ru.pelvovel.mcs.client.gui.NpcDialogScreen
import ru.pelvovel.mcs.client.state.ClientEmotionStateManager
import ru.pelvovel.mcs.client.voice.Viseme
import ru.pelvovel.mcs.client.voice.VisemeManager
import ru.pelvovel.mcs.emotion.EmotionType
import ru.pelvovel.mcs.network.payload.EmotionSyncS2CPayload
import ru.pelvovel.mcs.network.payload.NpcDialogS2CPayload
import ru.pelvovel.mcs.network.payload.VisemeSyncS2CPayload

@Environment(EnvType.CLIENT)
object ClientEmotionHandler {

    private val logger = LoggerFactory.getLogger("MCS/ClientHandler")

    fun register() {
        ClientPlayNetworking.registerGlobalReceiver(EmotionSyncS2CPayload.ID) { payload, _ ->
            val type = EmotionType.fromId(payload.emotionTypeId)
            ClientEmotionStateManager.updateState(
                payload.playerUuid, type, payload.intensity, payload.durationTicks
            )
        }

        ClientPlayNetworking.registerGlobalReceiver(VisemeSyncS2CPayload.ID) { payload, _ ->
            val viseme = Viseme.fromId(payload.visemeId)
            VisemeManager.setRemoteViseme(payload.playerUuid, viseme)
        }

        logger.info("Client packet handlers registered")

        ClientPlayNetworking.registerGlobalReceiver(NpcDialogS2CPayload.ID) { payload, context ->
            // Opening the screen must happen on the client thread
            context.client().execute {
                // Passes method_1507 a new screen built from the payload's name, text and four
                // option strings.
                context.client().method_1507(
                    NpcDialogScreen(payload.npcName, payload.dialogText, payload.option1, payload.option2, payload.option3, payload.option4)
                )
            }
        }
    }
}
