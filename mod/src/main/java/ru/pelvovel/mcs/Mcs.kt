/*
 * Performs the mod's common setup when the loader calls onInitialize. It fills the emotion
 * registry and registers packets, triggers, entities, character parts and commands, then attaches
 * lifecycle hooks. Customization state is built for each server run: it is initialized on
 * SERVER_STARTED and cleared with networking state on SERVER_STOPPING, so a later start begins
 * empty. The join and disconnect hooks pass connection data to ServerCustomizationManager and
 * TriggerManager.
 */
package ru.pelvovel.mcs

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import ru.pelvovel.mcs.command.McsCommands
import ru.pelvovel.mcs.customization.CharacterPartRegistry
import ru.pelvovel.mcs.customization.ServerCustomizationManager
import ru.pelvovel.mcs.emotion.EmotionRegistry
import ru.pelvovel.mcs.entity.McsEntities
import ru.pelvovel.mcs.network.McsNetworking
import ru.pelvovel.mcs.trigger.TriggerManager

class Mcs : ModInitializer {

    companion object {
        /**
         * Namespace used when identifiers are built elsewhere, such as the client key category
         * made from MOD_ID and "category".
         */
        const val MOD_ID = "mcs"

        /**
         * Kept in the companion so other code can log under the "MCS" name.
         */
        val logger: Logger = LoggerFactory.getLogger("MCS")
    }

    override fun onInitialize() {
        logger.info("MCS by Sample Dev — Minecraft Story Mode Facial Animations — loading...")

        // Реестр эмоций
        EmotionRegistry.registerDefaults()

        // Сетевой обработчик C2S
        McsNetworking.registerServerPackets()

        // Система триггеров
        TriggerManager.initialize()

        // Сущности (игровой NPC)
        McsEntities.register()

        // Система кастомизации
        CharacterPartRegistry.initialize()
        McsCommands.register()

        // При остановке сервера — очищаем синглтоны
        ServerLifecycleEvents.SERVER_STOPPING.register {
            // Runs before the server shuts down; networking state is cleared first, then
            // customization state.
            McsNetworking.onServerStopping()
            ServerCustomizationManager.onServerStopping()
            logger.info("MCS: Server stopping — state cleared")
        }

        // При запуске сервера — инициализируем кастомизацию
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            ServerCustomizationManager.initialize(server)
        }

        // При подключении игрока — передаём его менеджеру кастомизации
        ServerPlayConnectionEvents.JOIN.register { handler, _, _ ->
            ServerCustomizationManager.onPlayerJoin(handler.field_14140)
        }

        // При отключении игрока — забываем его состояние
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            TriggerManager.onPlayerDisconnect(handler.field_14140.method_5667())
        }

        logger.info("MCS loaded successfully!")
    }
}
