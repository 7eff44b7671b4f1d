/*
 * Registers the mod's play payloads, turns client emotion and viseme requests into server actions,
 * and relays emotion state to clients watching an entity. syncEmotionToTrackers keeps two per-UUID
 * maps, holding the tick and the emotion type it last sent, and uses them to throttle and drop
 * repeats. onPlayerDisconnect and onServerStopping clear those entries.
 */
package ru.pelvovel.mcs.network

import java.util.UUID
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.PlayerLookup
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_1309
import net.minecraft.class_3222
import org.slf4j.LoggerFactory
import ru.pelvovel.mcs.emotion.EmotionState
import ru.pelvovel.mcs.emotion.EmotionType
import ru.pelvovel.mcs.network.payload.EmotionRequestC2SPayload
import ru.pelvovel.mcs.network.payload.EmotionSyncS2CPayload
import ru.pelvovel.mcs.network.payload.NpcDialogS2CPayload
import ru.pelvovel.mcs.network.payload.VisemeSyncS2CPayload
import ru.pelvovel.mcs.network.payload.VisemeUpdateC2SPayload
import ru.pelvovel.mcs.trigger.TriggerManager

object McsNetworking {

    private val logger = LoggerFactory.getLogger("MCS/Networking")

    /**
     * Smallest gap, in the tick units read in syncEmotionToTrackers, between two sends of an
     * unchanged type for one entity.
     */
    private const val MIN_SYNC_INTERVAL_TICKS = 5
    /**
     * Written only after a payload actually goes out, so dropped calls don't move the window
     * forward.
     */
    private val lastSyncTick = mutableMapOf<UUID, Long>()
    private val lastSentState = mutableMapOf<UUID, EmotionType>()

    fun registerServerPackets() {
        PayloadTypeRegistry.playS2C().register(EmotionSyncS2CPayload.ID, EmotionSyncS2CPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(EmotionRequestC2SPayload.ID, EmotionRequestC2SPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(VisemeUpdateC2SPayload.ID, VisemeUpdateC2SPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(VisemeSyncS2CPayload.ID, VisemeSyncS2CPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(NpcDialogS2CPayload.ID, NpcDialogS2CPayload.CODEC)

        ServerPlayNetworking.registerGlobalReceiver(EmotionRequestC2SPayload.ID) { payload, context ->
            val player = context.player()
            // Whatever type the client asks for becomes a forced, full-intensity state lasting 40
            // ticks.
            val state = EmotionState.of(
                type = payload.emotionType,
                intensity = 1.0f,
                durationTicks = 40,
                isForced = true
            )
            TriggerManager.setEmotionState(player, state)
        }

        ServerPlayNetworking.registerGlobalReceiver(VisemeUpdateC2SPayload.ID) { payload, context ->
            val player = context.player()
            val uuid = player.method_5667()
            val syncPayload = VisemeSyncS2CPayload(uuid, payload.visemeId)
            // The viseme goes to every tracker and then to the sender as well, so all of those
            // clients get the same payload.
            PlayerLookup.tracking(player).forEach { tracker ->
                ServerPlayNetworking.send(tracker, syncPayload)
            }
            ServerPlayNetworking.send(player, syncPayload)
        }

        logger.info("Network packets registered")
    }

    fun syncEmotionToTrackers(entity: class_1309, state: EmotionState) {
        val uuid = entity.method_5667()
        val currentTick = entity.field_6012.toLong()
        // With no entry, lastTick is 0 and lastType is null, so the first call for a UUID is never
        // throttled.
        val lastTick = lastSyncTick[uuid] ?: 0L
        val lastType = lastSentState[uuid]

        // Last sent at 100 and now 103 gives a gap of 3, below 5, so the call returns; at 105 it
        // goes on. If the tick is below lastTick, the throttle is skipped.
        if (lastType == state.type && currentTick >= lastTick) {
            if (currentTick - lastTick < MIN_SYNC_INTERVAL_TICKS) return
        }

        val isForced = state.durationTicks > 0
        val isNewState = lastType != state.type
        // A repeat of the same type that passes the throttle is sent only if its duration is
        // positive or it is TALKING. A HAPPY state with duration -1 is dropped here.
        if (!isForced && !isNewState && state.type != EmotionType.TALKING) return

        val payload = EmotionSyncS2CPayload(
            playerUuid = uuid,
            emotionTypeId = state.type.ordinal,
            intensity = state.intensity,
            durationTicks = state.durationTicks
        )

        PlayerLookup.tracking(entity).forEach { tracker ->
            ServerPlayNetworking.send(tracker, payload)
        }

        // Only class_3222 entities get their own copy; other entities reach clients only through
        // trackers.
        if (entity is class_3222) {
            ServerPlayNetworking.send(entity, payload)
        }

        lastSyncTick[uuid] = currentTick
        lastSentState[uuid] = state.type
    }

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
