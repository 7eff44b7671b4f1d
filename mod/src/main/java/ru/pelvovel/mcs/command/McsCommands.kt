/*
 * Provides the /mcs emotion <type> command, which sets the calling player's emotion through
 * TriggerManager. register() hooks CommandRegistrationCallback, and that callback later hands its
 * dispatcher to registerEmotionCommand. That method builds the chain mcs → emotion → a single-word
 * type argument. Tab completion offers every EmotionType name. Running the command parses the
 * word, builds an EmotionState and reports back to the source with translatable messages.
 */
package ru.pelvovel.mcs.command

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2561
import net.minecraft.class_3222
import ru.pelvovel.mcs.emotion.EmotionState
import ru.pelvovel.mcs.emotion.EmotionType
import ru.pelvovel.mcs.trigger.TriggerManager

/**
 * Server-side commands for MCS debugging and control.
 */
object McsCommands {
    /**
     * Registers all MCS commands.
     */
    fun register() {
        // The tree is added only when this event fires, so register() has to run before commands
        // are set up; the other two callback arguments are unused.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            registerEmotionCommand(dispatcher)
        }
    }

    private fun registerEmotionCommand(dispatcher: CommandDispatcher<class_2168>) {
        dispatcher.register(
            class_2170.method_9247("mcs")
                .then(
                    class_2170.method_9247("emotion")
                        .then(
                            class_2170.method_9244("type", StringArgumentType.word())
                                .suggests { _, builder ->
                                    EmotionType.entries.forEach { builder.suggest(it.name) }
                                    builder.buildFuture()
                                }
                                .executes { context ->
                                    val source: class_2168 = context.getSource()
                                    // The state is applied to this player, so the command is meant
                                    // for a player source.
                                    val player: class_3222 = source.method_9207()
                                    val typeName: String = StringArgumentType.getString(context, "type")

                                    val emotionType: EmotionType
                                    try {
                                        // Upper-casing lets "happy" match HAPPY; an unknown name
                                        // makes valueOf throw, which is handled below.
                                        emotionType = EmotionType.valueOf(typeName.uppercase())
                                    } catch (e: IllegalArgumentException) {
                                        source.method_9213(
                                            class_2561.method_43469("mcs.command.unknown_emotion", typeName)
                                        )
                                        // The unknown-name message is followed by a second message
                                        // listing all types, joined with ", ".
                                        source.method_9213(
                                            class_2561.method_43469("mcs.command.available_emotions",
                                                EmotionType.entries.joinToString(", ") { it.name }
                                            )
                                        )
                                        // A result of 0, rather than the 1 returned on success,
                                        // marks the failed run.
                                        return@executes 0
                                    }

                                    // Emotions set this way always have full intensity and the
                                    // type's default duration.
                                    val state: EmotionState = EmotionState.of(emotionType, 1.0f, emotionType.defaultDurationTicks)
                                    TriggerManager.setEmotionState(player, state)

                                    source.method_9226(
                                        {
                                            // The duration is shown in seconds at 20 ticks each,
                                            // so 100 ticks is shown as "5.0".
                                            class_2561.method_43469("mcs.command.emotion_set",
                                                emotionType.name,
                                                (emotionType.defaultDurationTicks / 20.0f).toString()
                                            )
                                        },
                                        false
                                    )
                                    1
                                }
                        )
                )
        )
    }
}
