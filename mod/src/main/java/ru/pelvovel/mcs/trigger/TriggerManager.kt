package ru.pelvovel.mcs.trigger

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.class_1309
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.slf4j.LoggerFactory
import ru.pelvovel.mcs.emotion.EmotionState
import ru.pelvovel.mcs.network.McsNetworking

/**
 * Manages the trigger system: evaluates triggers for all players each tick,
 * applies emotion events, manages emotion state lifecycle, and networks to clients.
 */
object TriggerManager {

    private val logger = LoggerFactory.getLogger("MCS/TriggerManager")

    /**
     * Sorted by descending trigger priority. This order only decides which trigger getTrigger
     * finds first and which of two equal-scoring events wins.
     */
    private val triggers = mutableListOf<EmotionTrigger>()

    // Per-player emotion states
    private val playerStates = ConcurrentHashMap<UUID, EmotionState>()

    /**
     * Triggers run every 5th server tick, but states are ticked on every server tick.
     */
    private const val CHECK_INTERVAL = 5 // Check triggers every 5 ticks
    private var tickCounter = 0

    fun initialize() {
        // Register default triggers
        registerTrigger(DamageTrigger())
        registerTrigger(SprintTrigger())
        registerTrigger(LowHealthTrigger())

        // Start evaluation and state tick loop
        ServerTickEvents.END_SERVER_TICK.register { server ->
            tickCounter++
            if (tickCounter >= CHECK_INTERVAL) {
                // Resets to 0, so evaluation happens on the 5th, 10th, 15th tick after
                // registration, and so on.
                tickCounter = 0
                server.method_3760().method_14571().forEach { player ->
                    evaluatePlayer(player)
                }
            }
            // Tick all emotion states (handle expiry and transitions)
            tickAllStates(server)
        }

        logger.info("TriggerManager initialized with {} triggers", triggers.size)
    }

    /** Register a new trigger. */
    fun registerTrigger(trigger: EmotionTrigger) {
        triggers.add(trigger)
        // sortByDescending is stable, so triggers with equal priority keep their registration
        // order.
        triggers.sortByDescending { it.priority }
    }

    /** Evaluate all triggers for a player and apply the winning emotion. */
    private fun evaluatePlayer(player: class_3222) {
        val events = triggers.mapNotNull { it.evaluate(player) }

        // The winner is chosen by EmotionType priority times intensity, not by trigger priority.
        // Type priority 3 at 0.5 scores 1.5 and loses to priority 2 at 1.0 with 2.0. On a tie,
        // maxByOrNull keeps the earlier trigger in the list.
        if (events.isEmpty()) return

        // Pick the event with the highest type priority weighted by intensity
        val best = events.maxByOrNull { it.type.priority * it.intensity } ?: return

        val currentState = getState(player.method_5667())

        // Only apply if the new emotion is not weaker (lower priority) than an active one
        if (!currentState.isNeutral && !currentState.isExpired &&
            currentState.type.priority > best.type.priority) {
            // An equal priority passes this check. States built here are unforced, so
            // setEmotionState still rejects them while a forced state is active.
            return
        }

        // Apply the emotion
        val newState = EmotionState.of(
            type = best.type,
            intensity = best.intensity,
            durationTicks = best.durationTicks
        )
        // setEmotionState also syncs to clients
        setEmotionState(player, newState)
    }

    /** Tick all player states — handle transitions and expiry. */
    private fun tickAllStates(server: MinecraftServer) {
        val expiredPlayers = mutableListOf<UUID>()

        // ConcurrentHashMap iteration tolerates the put inside this loop without
        // ConcurrentModificationException.
        for ((uuid, state) in playerStates) {
            val newState = state.tick()
            // Relies on EmotionState equality. Only states that change on this tick and end up
            // expired or neutral are collected.
            if (newState != state) {
                playerStates[uuid] = newState
                if (newState.isExpired || newState.isNeutral) {
                    expiredPlayers.add(uuid)
                }
            }
        }

        // Clean up and sync expired states to clients
        for (uuid in expiredPlayers) {
            val player = server.method_3760().method_14602(uuid)
            if (player != null) {
                // Going through setEmotionState also sends the neutral state to trackers. UUIDs
                // with no online player are reset without a sync.
                setEmotionState(player, EmotionState.NEUTRAL_STATE)
            } else {
                playerStates[uuid] = EmotionState.NEUTRAL_STATE
            }
        }
    }

    /** Set a player's emotion state directly. */
    fun setEmotionState(entity: class_1309, state: EmotionState) {
        val currentState = playerStates[entity.method_5667()]

        // Respect forced states
        if (!state.isNeutral && currentState != null && !currentState.isNeutral && !currentState.isExpired) {
            // New state is forced but old one isn't → accept
            if (state.isForced && !currentState.isForced) {
                playerStates[entity.method_5667()] = state
                McsNetworking.syncEmotionToTrackers(entity, state)
                return
            }
            // Old state is forced but new one isn't → reject
            if (currentState.isForced && !state.isForced) {
                // When both states are forced, or neither is, the choice falls to the priority
                // comparison below.
                return
            }
            // Compare priority
            if (currentState.type.priority > state.type.priority) {
                return
            }
        }

        playerStates[entity.method_5667()] = state
        McsNetworking.syncEmotionToTrackers(entity, state)
    }

    /** Get the emotion state for a player UUID. */
    fun getState(uuid: UUID): EmotionState = playerStates[uuid] ?: EmotionState.NEUTRAL_STATE

    /** Clean up state on player disconnect. */
    fun onPlayerDisconnect(uuid: UUID) {
        // The networking rate-limit entries are dropped too, so a rejoin starts with a fresh sync.
        playerStates.remove(uuid)
        McsNetworking.onPlayerDisconnect(uuid)
    }

    /** Get a trigger by its class. */
    fun <T : EmotionTrigger> getTrigger(clazz: Class<T>): T? {
        return triggers.filterIsInstance(clazz).firstOrNull()
    }
}
