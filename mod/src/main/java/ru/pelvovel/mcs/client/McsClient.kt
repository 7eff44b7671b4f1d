/*
 * Sets up the client side of the mod. It registers receivers for emotion, customization and
 * ProxLib packets, loads viseme settings, tries to start voice chat support, and registers NPC
 * renderers, three key bindings and a client command. One END_CLIENT_TICK handler advances
 * emotion, chat and viseme state while field_1687 is non-null, and clears that state once when it
 * becomes null. A second handler turns key presses into screens. The mcsclient pivot command
 * writes ObjHeadRenderer's shared pivot values directly.
 */
package ru.pelvovel.mcs.client

import com.mojang.brigadier.arguments.FloatArgumentType
import com.mojang.brigadier.arguments.StringArgumentType

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_304
import net.minecraft.class_3675

import org.lwjgl.glfw.GLFW
import org.slf4j.LoggerFactory

import ru.pelvovel.mcs.Mcs
import ru.pelvovel.mcs.client.customization.ClientCustomizationManager
import ru.pelvovel.mcs.client.gui.CustomizationScreen
import ru.pelvovel.mcs.client.gui.EmotionScreen
import ru.pelvovel.mcs.client.network.ClientEmotionHandler
import ru.pelvovel.mcs.client.network.McsProxLibNetworking
import ru.pelvovel.mcs.client.render.ObjHeadRenderer
import ru.pelvovel.mcs.client.render.entity.JesseEntityRenderer
import ru.pelvovel.mcs.client.render.entity.PetraEntityRenderer
import ru.pelvovel.mcs.client.state.ClientChatStateManager
import ru.pelvovel.mcs.client.state.ClientEmotionStateManager
import ru.pelvovel.mcs.client.voice.VisemeConfig
import ru.pelvovel.mcs.client.voice.VisemeManager
import ru.pelvovel.mcs.client.voice.VisemeSettingsScreen
import ru.pelvovel.mcs.client.voice.VoiceChatLoader
import ru.pelvovel.mcs.entity.McsEntities

@Environment(EnvType.CLIENT)
class McsClient : ClientModInitializer {

    companion object {
        private val logger = LoggerFactory.getLogger("MCS/Client")
    }

    override fun onInitializeClient() {
        logger.info("MCS Client — init...")

        // Сетевой обработчик эмоций S2C
        ClientEmotionHandler.register()

        // Обработчик обновлений кастомизации от сервера
        ClientCustomizationManager.registerNetworkHandler()

        // Каналы ProxLib
        McsProxLibNetworking.register()

        // Загрузка конфигурации моделирования речи
        val configDir = FabricLoader.getInstance().configDir
        // Loads VisemeConfig.INSTANCE from the Fabric config directory before any tick handler is
        // registered, so it runs once at client start.
        VisemeConfig.INSTANCE.load(configDir)

        // Попытка инициализации клиентской части голосового чата
        VoiceChatLoader.tryInitializeClient()

        // Клиентский тик: обновление анимации эмоций + чат-реакций + визем
        var wasInWorld = false
        // wasInWorld is a local captured by this lambda and lasts across ticks, holding the
        // previous tick's result.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            val inWorld = client.field_1687 != null

            // While field_1687 is non-null, the three managers advance one step per tick in this
            // order: emotions, chat state, visemes.
            if (inWorld) {
                ClientEmotionStateManager.tick()
                ClientChatStateManager.INSTANCE.tick()
                VisemeManager.INSTANCE.tick()
            } else if (wasInWorld) {
                ClientEmotionStateManager.clearAll()
                ClientCustomizationManager.clearAll()
                VisemeManager.clearRemoteVisemes()
                logger.info("World changed — emotion states cleared")
            }

            // Must come after both branches; setting it earlier would compare inWorld with itself,
            // and the cleanup would never fire.
            wasInWorld = inWorld
        }

        // Рендереры NPC-сущностей
        EntityRendererRegistry.register(McsEntities.JESSE) { ctx ->
            JesseEntityRenderer(ctx)
        }
        EntityRendererRegistry.register(McsEntities.PETRA) { ctx ->
            PetraEntityRenderer(ctx)
        }

        // Контекстная категория для кнопок в настройках
        val keyCategory = class_304.class_11900(class_2960.method_60655(Mcs.MOD_ID, "category"))

        // Клавиша открытия окна эмоций (по умолчанию O)
        val emotionMenuKey = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.mcs.emotion_menu",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_O,
                keyCategory
            )
        )

        // Клавиша открытия настроек моделирования речи (по умолчанию K)
        val visemeSettingsKey = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.mcs.viseme_settings",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_K,
                keyCategory
            )
        )
        // The third binding, default key C, opens CustomizationScreen; all three bindings share
        // keyCategory.
        val customizationKey = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.mcs.customization",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_C,
                keyCategory
            )
        )

        // A second END_CLIENT_TICK handler, separate from the world check above, so these keys are
        // polled even when field_1687 is null.
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            while (emotionMenuKey.method_1436()) {
                client.method_1507(EmotionScreen())
            }
            while (visemeSettingsKey.method_1436()) {
                // Passes the current client.field_1755 value into the settings screen's
                // constructor, unlike the other two screens, which take no arguments.
                client.method_1507(VisemeSettingsScreen(client.field_1755))
            }
            while (customizationKey.method_1436()) {
                client.method_1507(CustomizationScreen())
            }
        }
        // Registers /mcsclient pivot <axis> <value>; axis is any string and value any float, so
        // the axis is checked inside executes.
        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            dispatcher.register(
                ClientCommandManager.literal("mcsclient")
                    .then(
                        ClientCommandManager.literal("pivot")
                            .then(
                                ClientCommandManager.argument("axis", StringArgumentType.string())
                                    .then(
                                        ClientCommandManager.argument("value", FloatArgumentType.floatArg())
                                            .executes { ctx ->
                                                val axis = StringArgumentType.getString(ctx, "axis")
                                                val value = FloatArgumentType.getFloat(ctx, "value")

                                                // Only "y" and "z" are accepted; for example, "x"
                                                // sends the unknown_axis error with that text and
                                                // returns 0, leaving both pivots unchanged.
                                                if (axis != "y" && axis != "z") {
                                                    ctx.source.sendError(class_2561.method_43469("mcs.command.unknown_axis", axis))
                                                    return@executes 0
                                                }
                                                // Writes straight to ObjHeadRenderer's shared
                                                // fields: /mcsclient pivot y 1.5 sets pivotY to 1.5
                                                // and leaves pivotZ as it was.
                                                if (axis == "y") ObjHeadRenderer.pivotY = value
                                                if (axis == "z") ObjHeadRenderer.pivotZ = value

                                                ctx.source.sendFeedback(
                                                    class_2561.method_43469(
                                                        "mcs.command.pivot_set",
                                                        axis,
                                                        value
                                                    )
                                                )
                                                1
                                            }
                                    )
                            )
                    )
            )
        }

        logger.info("MCS Client — ready!")
    }
}
