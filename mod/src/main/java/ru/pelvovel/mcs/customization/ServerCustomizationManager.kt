package ru.pelvovel.mcs.customization

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import net.fabricmc.fabric.api.networking.v1.PlayerLookup
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_3222
import net.minecraft.class_5218
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory
import ru.pelvovel.mcs.network.payload.CustomizationSyncS2CPayload
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Manages the authoritative store of player skin customizations.
 *
 * Persists to `{worldDir}/mcs/customizations.json` as
 * `{ "uuid-string": PlayerCustomization, ... }`.
 *
 * On update: broadcasts [CustomizationSyncS2CPayload] to all tracking players
 * and to the updating player.
 */
object ServerCustomizationManager {

    private val logger = LoggerFactory.getLogger("MCS/ServerCustomization")
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val customizations = ConcurrentHashMap<UUID, PlayerCustomization>()
    private var saveFile: File? = null

    fun initialize(server: MinecraftServer) {
        val worldDir = server.method_27050(class_5218.field_24188).toFile()
        val mcsDir = File(worldDir, "mcs")
        // The directory must exist before save writes the file.
        mcsDir.mkdirs()
        saveFile = File(mcsDir, "customizations.json")
        load()
    }

    /**
     * Players with no stored entry get DEFAULT, which is not added to the map.
     */
    fun getCustomization(playerUuid: UUID): PlayerCustomization =
        customizations.getOrDefault(playerUuid, PlayerCustomization.DEFAULT)

    /**
     * Update a player's customization, persist it, then broadcast.
     * Caller: CustomizationUpdateC2SPayload receiver.
     */
    fun setCustomization(player: class_3222, customization: PlayerCustomization) {
        // The map is updated before saving so the written file includes this change. A failed save
        // is only logged, and the broadcast still goes out.
        customizations[player.method_5667()] = customization
        save()

        val payload = CustomizationSyncS2CPayload(player.method_5667(), customization)
        // Send to all players tracking this player
        for (tracker in PlayerLookup.tracking(player)) {
            ServerPlayNetworking.send(tracker, payload)
        }
        // Also send back to the updating player
        ServerPlayNetworking.send(player, payload)

        logger.info("Updated customization for {}: head={}, hair={}",
            player.method_5477().string, customization.headSource, customization.hairSource)
    }

    /**
     * Called on player join — send the joiner's own customization to them and to everyone tracking them.
     */
    fun onPlayerJoin(player: class_3222) {
        val own = getCustomization(player.method_5667())

        // Send own customization back to the joining player
        ServerPlayNetworking.send(player, CustomizationSyncS2CPayload(player.method_5667(), own))

        // Broadcast to all others tracking this player
        val payload = CustomizationSyncS2CPayload(player.method_5667(), own)
        for (tracker in PlayerLookup.tracking(player)) {
            ServerPlayNetworking.send(tracker, payload)
        }
    }

    fun onServerStopping() {
        save()
        // Save must run before clear, or the file would be written with an empty map.
        customizations.clear()
        // With no file set, save and load return early until initialize runs again.
        saveFile = null
    }

    // ─── Persistence ─────────────────────────────────────────────────────────

    @Suppress("UNCHECKED_CAST")
    private fun load() {
        val file = saveFile ?: return
        if (!file.exists()) {
            logger.info("No customization save file, starting fresh")
            return
        }
        try {
            val json = file.readText()
            val type = object : TypeToken<Map<String, PlayerCustomization>>() {}.type
            // A blank file parses to null, which is treated as no entries.
            val raw: Map<String, PlayerCustomization> = gson.fromJson(json, type) ?: emptyMap()
            for ((uuidStr, customization) in raw) {
                // A bad key skips only that entry; the rest still load.
                try {
                    customizations[UUID.fromString(uuidStr)] = customization
                } catch (e: Exception) {
                    logger.warn("Invalid UUID in save: {}", uuidStr)
                }
            }
            logger.info("Loaded {} player customizations", customizations.size)
        } catch (e: Exception) {
            logger.error("Failed to load customizations: {}", e.message)
        }
    }

    private fun save() {
        val file = saveFile ?: return
        try {
            // Keys are written as UUID strings because load reads them back with UUID.fromString.
            val data = customizations.mapKeys { it.key.toString() }
            file.writeText(gson.toJson(data))
        } catch (e: Exception) {
            logger.error("Failed to save customizations: {}", e.message)
        }
    }
}
