package ru.pelvovel.mcs.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.PlayerLookup
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_1309
import net.minecraft.class_3222
import org.slf4j.LoggerFactory
import ru.pelvovel.mcs.customization.ServerCustomizationManager
import ru.pelvovel.mcs.emotion.EmotionState
import ru.pelvovel.mcs.emotion.EmotionType
import ru.pelvovel.mcs.network.payload.CustomizationSyncS2CPayload
import ru.pelvovel.mcs.network.payload.CustomizationUpdateC2SPayload
import ru.pelvovel.mcs.network.payload.EmotionRequestC2SPayload
import ru.pelvovel.mcs.network.payload.EmotionSyncS2CPayload
import ru.pelvovel.mcs.network.payload.NpcDialogS2CPayload
import ru.pelvovel.mcs.network.payload.VisemeSyncS2CPayload
import ru.pelvovel.mcs.network.payload.VisemeUpdateC2SPayload
import ru.pelvovel.mcs.trigger.TriggerManager
import java.util.UUID

/**
 * All networking logic for MCS: packet registration + sync helpers.
 *
 * ┌───────────────────────────────────────────────────┐
 * │            Packet Registration                     │
 * │  S2C: EmotionSyncS2CPayload, VisemeSyncS2CPayload │
 * │        NpcDialogS2CPayload, CustomizationSyncS2C   │
 * │  C2S: EmotionRequestC2SPayload                     │
 * │        VisemeUpdateC2SPayload                      │
 * │        CustomizationUpdateC2SPayload               │
 * └───────────────────────────────────────────────────┘
 *
 * Broadcast rules (to reduce traffic):
 *  - EmotionSync: sent when the emotion type changes; timed or TALKING states
 *    are resent at most every [MIN_SYNC_INTERVAL_TICKS]
 *  - VisemeSync: sent immediately
 */
object McsNetworking {

    private val logger = LoggerFactory.getLogger("MCS/Networking")

    // Minimum ticks between EmotionSync broadcasts for the same entity
    private const val MIN_SYNC_INTERVAL_TICKS = 5

    // Per-entity last sync tick + type (to detect changes)
    private val lastSyncTick = mutableMapOf<UUID, Long>()
    /**
     * Both maps are keyed by entity UUID and are cleared only in onPlayerDisconnect and
     * onServerStopping. Entries for entities that are not players stay until the server stops.
     */
    private val lastSentState = mutableMapOf<UUID, EmotionType>()

    // ─── Registration ─────────────────────────────────────────────────────────

    fun registerServerPackets() {
        // Register payload types
        PayloadTypeRegistry.playS2C().register(
            EmotionSyncS2CPayload.ID,         EmotionSyncS2CPayload.CODEC
        )
        // The receivers below are registered against these IDs, so every payload type is
        // registered first.
        PayloadTypeRegistry.playC2S().register(
            EmotionRequestC2SPayload.ID,       EmotionRequestC2SPayload.CODEC
        )
        PayloadTypeRegistry.playC2S().register(
            VisemeUpdateC2SPayload.ID,         VisemeUpdateC2SPayload.CODEC
        )
        PayloadTypeRegistry.playS2C().register(
            VisemeSyncS2CPayload.ID,           VisemeSyncS2CPayload.CODEC
        )
        PayloadTypeRegistry.playS2C().register(
            NpcDialogS2CPayload.ID,            NpcDialogS2CPayload.CODEC
        )
        PayloadTypeRegistry.playC2S().register(
            CustomizationUpdateC2SPayload.ID,  CustomizationUpdateC2SPayload.CODEC
        )
        PayloadTypeRegistry.playS2C().register(
            CustomizationSyncS2CPayload.ID,    CustomizationSyncS2CPayload.CODEC
        )

        // ── C2S receivers (server-side handlers) ──────────────────────────

        // EmotionRequestC2S: client requests an emotion; applied server-side as a forced 40-tick state
        ServerPlayNetworking.registerGlobalReceiver(EmotionRequestC2SPayload.ID) { payload, ctx ->
            val player = ctx.player()
            // Forced with 40 ticks. In TriggerManager.setEmotionState it replaces an active
            // unforced state, and unforced states cannot replace it while it lasts.
            val state = EmotionState.of(payload.emotionType, intensity = 1.0f, durationTicks = 40, isForced = true)
            TriggerManager.setEmotionState(player, state)
        }

        // VisemeUpdateC2S: client sends viseme update → broadcast to other tracking clients
        ServerPlayNetworking.registerGlobalReceiver(VisemeUpdateC2SPayload.ID) { payload, ctx ->
            val player = ctx.player()
            // The sender's UUID is attached so that receivers can tell whose mouth the viseme
            // belongs to.
            val syncPayload = VisemeSyncS2CPayload(player.method_5667(), payload.visemeId)

            // Broadcast to all players tracking this entity
            for (tracker in PlayerLookup.tracking(player)) {
                // PlayerLookup.tracking does not include the entity itself, so the sender gets its
                // copy in the separate send below.
                ServerPlayNetworking.send(tracker, syncPayload)
            }
            // Also send back to the sender
            ServerPlayNetworking.send(player, syncPayload)
        }

        // CustomizationUpdateC2S: client wants to change their skin
        ServerPlayNetworking.registerGlobalReceiver(CustomizationUpdateC2SPayload.ID) { payload, ctx ->
            val player = ctx.player()
            ServerCustomizationManager.setCustomization(player, payload.customization)
        }

        logger.info("Network packets registered")
    }

    // ─── Outgoing (S2C) ────────────────────────────────────────────────────────

    /**
     * Broadcast an emotion sync packet to all clients tracking this entity.
     */
    fun syncEmotionToTrackers(entity: class_1309, state: EmotionState) {
        val uuid = entity.method_5667()
        // The tick value is read from the entity, so it is only compared with values stored under
        // the same UUID.
        val currentTick = entity.field_6012.toLong()

        // Rate limit: skip if the same type was sent recently
        val lastTick = lastSyncTick[uuid] ?: 0L
        val lastType = lastSentState[uuid]
        // Drops a repeat of the same type within 5 ticks. With a last send at 100, a call at 103
        // is skipped and one at 105 passes. A value below the stored one is let through instead of
        // waiting. The first call for a UUID always passes because lastType is null.
        if (lastType == state.type && currentTick >= lastTick
            && (currentTick - lastTick) < MIN_SYNC_INTERVAL_TICKS) return

        // Only broadcast significant changes (duration-limited OR type changed OR talking)
        val hasSignificantChange = state.durationTicks > 0 || lastType != state.type || state.type == EmotionType.TALKING

        // A same-type call reaches this point only after the interval, and only timed or TALKING
        // states are resent then. An untimed repeat of any other type is never rebroadcast.
        if (!hasSignificantChange) return

        // The emotion travels as its enum ordinal, so client and server must share the same
        // EmotionType order.
        val payload = EmotionSyncS2CPayload(
            playerUuid      = uuid,
            emotionTypeId   = state.type.ordinal,
            intensity       = state.intensity,
            durationTicks   = state.durationTicks
        )

        // Send to all players tracking this entity
        for (tracker in PlayerLookup.tracking(entity)) {
            ServerPlayNetworking.send(tracker, payload)
        }
        // Also ensure self-player gets it
        if (entity is class_3222) {
            // A player is not among its own trackers, so it is sent its own state here.
            ServerPlayNetworking.send(entity, payload)
        }

        // Updated only after a send, so skipped calls keep the earlier tick and type.
        lastSyncTick[uuid] = currentTick
        lastSentState[uuid] = state.type
    }

    // ─── Cleanup ───────────────────────────────────────────────────────────────

    fun onPlayerDisconnect(uuid: UUID) {
        lastSyncTick.remove(uuid)
        lastSentState.remove(uuid)
    }

    fun onServerStopping() {
        lastSyncTick.clear()
        lastSentState.clear()
        logger.info("Sync state cleared (server stopping)")
    }
}
