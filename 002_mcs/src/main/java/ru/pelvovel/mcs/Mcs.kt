/*
 * Fabric mod entry point: on initialization it registers emotions, server packet receivers, the
 * trigger manager, entities and commands in that sequence, then hooks server shutdown so
 * networking state is cleared.
 */
package ru.pelvovel.mcs

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.pelvovel.mcs.command.McsCommands
import ru.pelvovel.mcs.emotion.EmotionRegistry
import ru.pelvovel.mcs.entity.McsEntities
import ru.pelvovel.mcs.network.McsNetworking
import ru.pelvovel.mcs.trigger.TriggerManager

class Mcs : ModInitializer {
    companion object {
        const val MOD_ID = "mcs"
        /**
         * The logger is named "MCS", separate from the lower-case MOD_ID, and the companion object
         * shares it.
         */
        val logger: Logger = LoggerFactory.getLogger("MCS")
    }

    override fun onInitialize() {
        logger.info("MCS by Example Dev — Minecraft Story Mode Facial Animations — loading...")

        // Register all emotions
        EmotionRegistry.registerDefaults()

        // Register server-side packet receivers
        McsNetworking.registerServerPackets()

        // Initialize trigger manager
        TriggerManager.initialize()

        // Register entities
        McsEntities.register()

        // Register commands
        McsCommands.register()

        // Clear state when the server stops
        ServerLifecycleEvents.SERVER_STOPPING.register { _ ->
            McsNetworking.onServerStopping()
            // This runs after onServerStopping returns, so it is only logged if that call does not
            // throw.
            logger.info("MCS: Server stopping — state cleared")
        }

        logger.info("MCS loaded successfully!")
    }
}
