package ru.pelvovel.mcs.client.customization

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

import org.slf4j.LoggerFactory

import ru.pelvovel.mcs.customization.PlayerCustomization
import ru.pelvovel.mcs.network.payload.CustomizationSyncS2CPayload
import ru.pelvovel.mcs.network.payload.CustomizationUpdateC2SPayload

/**
 * Клиентский менеджер кастомизации персонажей.
 *
 * Хранит кастомизации игроков, известных клиенту.
 * Обновляется из S2C пакета [CustomizationSyncS2CPayload].
 */
@Environment(EnvType.CLIENT)
object ClientCustomizationManager {

    private val logger      = LoggerFactory.getLogger("MCS/ClientCustomization")
    /**
     * Keyed by player UUID, one entry per player. A player with no entry reads as
     * PlayerCustomization.DEFAULT, never null.
     */
    private val customizations = ConcurrentHashMap<UUID, PlayerCustomization>()

    // ── API ───────────────────────────────────────────────────────────────────

    /** Сохранить или обновить кастомизацию игрока. */
    fun updateCustomization(playerUuid: UUID, customization: PlayerCustomization) {
        customizations[playerUuid] = customization
        logger.debug("Updated customization for {}: head={}, hair={}",
            playerUuid, customization.headSource, customization.hairSource)
    }

    /** Получить кастомизацию игрока, или [PlayerCustomization.DEFAULT] если не найдена. */
    fun getCustomization(playerUuid: UUID): PlayerCustomization =
        customizations.getOrDefault(playerUuid, PlayerCustomization.DEFAULT)

    /** Очистить все данные (при выходе из мира). */
    fun clearAll() {
        // Without this, customizations from the previous world would stay in the map.
        customizations.clear()
    }

    /**
     * Отправить обновлённую кастомизацию локального игрока на сервер.
     */
    fun sendCustomizationUpdate(customization: PlayerCustomization) {
        // Any exception from sending is caught and only its message is logged, so the caller is
        // never told the update failed and nothing retries it.
        try {
            ClientPlayNetworking.send(CustomizationUpdateC2SPayload(customization))
            logger.info("Sent customization update: head={}, hair={}",
                customization.headSource, customization.hairSource)
        } catch (e: Exception) {
            logger.error("Failed to send customization update: {}", e.message)
        }
    }

    // ── Network handler ───────────────────────────────────────────────────────

    /** Должен вызываться из [ru.pelvovel.mcs.client.McsClient.onInitializeClient]. */
    fun registerNetworkHandler() {
        // Each sync payload overwrites that player's entry; entries are never removed
        // individually, only all at once by clearAll.
        ClientPlayNetworking.registerGlobalReceiver(CustomizationSyncS2CPayload.ID) { payload, _ ->
            updateCustomization(payload.playerUuid, payload.customization)
        }
        logger.info("Customization S2C handler registered")
    }
}
