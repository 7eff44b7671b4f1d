/*
 * Connects the Plasmo Voice client to mouth-shape selection. At addon start it reflectively
 * fetches the audio capture, event bus and activation manager, and logs their public and declared
 * methods. It then probes a fixed list of class names for an audio capture event. If both an event
 * class and a bus are found, it builds a dynamic proxy for the EventHandler interface and
 * registers it through a four-argument register method. For each delivered event the proxy calls
 * the first no-argument short[] getter and passes the array to VisemeManager.onAudioFrame.
 * Failures during setup are logged rather than thrown.
 */
package ru.pelvovel.mcs.client.voice;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.client.PlasmoVoiceClient;

/**
 * PlasmoVoice аддон для визем MCS
 * Через рефлексию ищет событие захвата аудио и подписывает на него обработчик,
 * передающий PCM-сэмплы в VisemeManager
 */
@Addon(id = "pv-addon-mcs-viseme", name = "MCS Viseme", version = "1.0.0", authors = "Example Author")
@Environment(EnvType.CLIENT)
public class PlasmoVoiceAddon implements AddonInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MCS/PlasmoVoice");

    /**
     * Expected to be injected by the Plasmo Voice addon loader. onAddonInitialize checks it for
     * null and stops if it is missing.
     */
    @InjectPlasmoVoice
    private PlasmoVoiceClient voiceClient;

    @Override
    public void onAddonInitialize() {
        LOGGER.info("[PV-Addon] onAddonInitialize() called! voiceClient = {}", voiceClient);

        if (voiceClient == null) {
            LOGGER.warn("[PV-Addon] voiceClient is null — cannot register audio filter");
            return;
        }

        try {
            Object audioCapture = null;
            // Scans public methods by name instead of calling a typed getter, and uses the first
            // zero-argument getAudioCapture found. If none exists, audioCapture stays null and the
            // method returns after logging.
            for (Method m : voiceClient.getClass().getMethods()) {
                if (m.getName().equals("getAudioCapture") && m.getParameterCount() == 0) {
                    audioCapture = m.invoke(voiceClient);
                    break;
                }
            }

            if (audioCapture == null) {
                LOGGER.warn("[PV-Addon] AudioCapture is null");
                return;
            }

            LOGGER.info("[PV-Addon] AudioCapture: {}", audioCapture.getClass().getName());

            // === ВОЙС КЛИЕНТ: методы ===
            LOGGER.info("[PV-Addon] === voiceClient methods ===");
            // This listing and the similar ones below only write to the log and change no state.
            // Methods declared on Object are skipped.
            for (Method m : voiceClient.getClass().getMethods()) {
                if (m.getDeclaringClass() != Object.class) {
                    LOGGER.info("[PV-Addon] voiceClient.{}({})", m.getName(), paramsStr(m.getParameterTypes()));
                }
            }

            // === AUDIO CAPTURE: методы ===
            LOGGER.info("[PV-Addon] === AudioCapture methods ===");
            for (Method m : audioCapture.getClass().getMethods()) {
                if (m.getDeclaringClass() != Object.class) {
                    LOGGER.info("[PV-Addon] AudioCapture.{}({})", m.getName(), paramsStr(m.getParameterTypes()));
                }
            }

            // === DEVICE: методы ===
            Object device = callMethod(audioCapture, "getDevice");
            // callMethod yields null both when getDevice is absent and when invoking it throws, so
            // in either case the device listing is skipped.
            if (device != null) {
                LOGGER.info("[PV-Addon] === Device: {} ===", device.getClass().getName());
                for (Method m : device.getClass().getMethods()) {
                    if (m.getDeclaringClass() != Object.class) {
                        LOGGER.info("[PV-Addon] Device.{}({})", m.getName(), paramsStr(m.getParameterTypes()));
                    }
                }
            }

            // === EventBus: найти, методы ===
            Object eventBus = callMethod(voiceClient, "getEventBus");
            // The bus is kept for the registration step further down. Without it, no handler is
            // registered even if an event class is found.
            if (eventBus != null) {
                LOGGER.info("[PV-Addon] === EventBus: {} ===", eventBus.getClass().getName());
                for (Method m : eventBus.getClass().getMethods()) {
                    if (m.getDeclaringClass() != Object.class) {
                        LOGGER.info("[PV-Addon] EventBus.{}({})", m.getName(), paramsStr(m.getParameterTypes()));
                    }
                }
            } else {
                LOGGER.info("[PV-Addon] No getEventBus() on voiceClient");
            }

            // === ВСЕ ДЕКЛАРИРОВАННЫЕ методы VoiceAudioCapture ===
            // getMethods() может пропускать package-private методы
            LOGGER.info("[PV-Addon] === VoiceAudioCapture DECLARED methods ===");
            // Unlike getMethods, this also lists non-public methods, but only those declared on
            // the concrete class itself, and it includes their return types.
            for (Method m : audioCapture.getClass().getDeclaredMethods()) {
                LOGGER.info("[PV-Addon] VoiceAudioCapture.{}({}) -> {}", 
                    m.getName(), paramsStr(m.getParameterTypes()), m.getReturnType().getSimpleName());
            }

            // === Ищем класс события захвата аудио ===
            String[] eventClassNames = {
                "su.plo.voice.api.client.event.audio.capture.AudioCaptureEvent",
                "su.plo.voice.api.client.event.audio.capture.AudioCaptureProcessedEvent",
                "su.plo.voice.api.client.event.audio.capture.AudioFrameCapturedEvent",
                "su.plo.voice.api.client.event.audio.AudioSendEvent",
                "su.plo.voice.api.event.audio.capture.AudioCaptureEvent",
                "su.plo.voice.api.event.audio.AudioSendEvent",
                "su.plo.voice.client.event.AudioCaptureEvent",
                "su.plo.voice.client.audio.capture.AudioCaptureEvent"
            };

            Class<?> foundEventClass = null;
            // Every name is tried, and each one that loads is logged. Only the first one that
            // loads becomes foundEventClass. The one-argument Class.forName uses this class's
            // loader, so a name counts only if it is visible from here.
            for (String name : eventClassNames) {
                try {
                    Class<?> c = Class.forName(name);
                    LOGGER.info("[PV-Addon] ✓ Found event class: {}", name);
                    // Логируем методы события
                    LOGGER.info("[PV-Addon]   Event methods:");
                    for (Method m : c.getMethods()) {
                        if (m.getDeclaringClass() != Object.class) {
                            LOGGER.info("[PV-Addon]     {}.{}({}) -> {}",
                                c.getSimpleName(), m.getName(), paramsStr(m.getParameterTypes()), m.getReturnType().getSimpleName());
                        }
                    }
                    if (foundEventClass == null) foundEventClass = c;
                } catch (ClassNotFoundException ignore) {}
            }

            // === ActivationManager: методы ===
            Object activationManager = callMethod(voiceClient, "getActivationManager");
            // Like the other listings, the activation manager is only logged and is not used
            // afterwards.
            if (activationManager != null) {
                LOGGER.info("[PV-Addon] === ActivationManager: {} ===", activationManager.getClass().getName());
                for (Method m : activationManager.getClass().getMethods()) {
                    if (m.getDeclaringClass() != Object.class) {
                        LOGGER.info("[PV-Addon] ActivationManager.{}({})", m.getName(), paramsStr(m.getParameterTypes()));
                    }
                }
            }

            // Пытаемся подписаться на EventBus (если нашли и класс события, и EventBus)
            if (foundEventClass != null && eventBus != null) {
                // Reflective failures in this block are caught here and logged as a warning, so
                // they do not reach the outer catch. Such failures include a missing priority or
                // handler class and a failing register call.
                try {
                    // EventPriority — получаем NORMAL
                    Class<?> priorityClass = Class.forName("su.plo.voice.api.event.EventPriority");
                    Object normalPriority = null;
                    // Takes the first constant whose toString is NORMAL or MEDIUM, in declaration
                    // order. If neither exists, the first constant is used. For example, LOWEST,
                    // LOW, NORMAL yields NORMAL.
                    for (Object c : priorityClass.getEnumConstants()) {
                        if (c.toString().equals("NORMAL") || c.toString().equals("MEDIUM")) {
                            normalPriority = c; break;
                        }
                    }
                    if (normalPriority == null) {
                        normalPriority = priorityClass.getEnumConstants()[0];
                    }

                    // EventHandler интерфейс — делаем Proxy
                    Class<?> handlerClass = Class.forName("su.plo.voice.api.event.EventHandler");
                    LOGGER.info("[PV-Addon] === EventHandler interface methods ===");
                    for (Method m : handlerClass.getMethods()) {
                        if (m.getDeclaringClass() != Object.class) {
                            LOGGER.info("[PV-Addon] EventHandler.{}({}) -> {}",
                                m.getName(), paramsStr(m.getParameterTypes()), m.getReturnType().getSimpleName());
                        }
                    }

                    // Single-element arrays let the lambda update these values, because captured
                    // locals must be effectively final. They are shared by all calls made on this
                    // proxy.
                    final int[] frameCount = {0};
                    final boolean[] loggedFirstCall = {false};
                    Object handler = Proxy.newProxyInstance(
                        handlerClass.getClassLoader(),
                        new Class[]{handlerClass},
                        (proxy, method, args) -> {
                            // Object methods also arrive through the proxy, so equals, hashCode
                            // and toString are answered here by identity. Otherwise they would
                            // fall through and return null, which cannot be unboxed to boolean or
                            // int.
                            String methodName = method.getName();
                            // Обрабатываем Object методы (equals, hashCode, toString)
                            if (methodName.equals("equals")) {
                                return proxy == (args != null && args.length > 0 ? args[0] : null);
                            }
                            if (methodName.equals("hashCode")) {
                                return System.identityHashCode(proxy);
                            }
                            if (methodName.equals("toString")) {
                                return "MCS-VisemeEventHandler";
                            }
                            // Any other call with at least one argument is treated as an event
                            // delivery, with the event as its first argument. Calls without
                            // arguments fall through and return null.
                            if (args != null && args.length > 0) {
                                if (!loggedFirstCall[0]) {
                                    LOGGER.info("[PV-Addon] ★ First event handler call! method={}, arg={}",
                                        methodName, args[0].getClass().getName());
                                    loggedFirstCall[0] = true;
                                }
                                Object event = args[0];
                                frameCount[0]++;

                                // Логирование первых 3 + каждый 500-й фрейм (для диагностики)
                                if (frameCount[0] <= 3 || frameCount[0] % 500 == 0) {
                                    LOGGER.info("[PV-Addon] AudioCaptureEvent received! (frame #{})",
                                        frameCount[0]);
                                }

                                // Ищем в событии метод без параметров, возвращающий short[]
                                for (Method em : event.getClass().getMethods()) {
                                    // The getter is chosen by shape, not by name. The first public
                                    // no-argument method returning short[], in getMethods order,
                                    // is invoked. The loop stops after it even if it returned
                                    // null.
                                    if (em.getReturnType() == short[].class && em.getParameterCount() == 0) {
                                        short[] samples = (short[]) em.invoke(event);
                                        if (samples != null) {
                                            // Passes the array to the analyzer without copying
                                            VisemeManager.INSTANCE.onAudioFrame(samples, 0, samples.length);
                                        }
                                        break;
                                    }
                                }
                            }
                            return null;
                        }
                    );

                    // Ищем register метод
            Method registerMethod = null;
            // Takes the first public method named register that has exactly four parameters. It is
            // then invoked with this addon, the chosen event class, the priority and the proxy, in
            // that order.
            for (Method m : eventBus.getClass().getMethods()) {
                if (m.getName().equals("register") && m.getParameterCount() == 4) {
                    registerMethod = m; break;
                }
            }

        // If no such method exists, the proxy is dropped, and VisemeManager receives no frames
        // through this path.
        if (registerMethod != null) {
            registerMethod.invoke(eventBus, this, foundEventClass, normalPriority, handler);
            LOGGER.info("[PV-Addon] ✓ Registered EventBus handler for {}", foundEventClass.getSimpleName());
        }

                } catch (Exception e) {
                    LOGGER.warn("[PV-Addon] EventBus registration failed: {} - {}",
                        e.getClass().getSimpleName(), e.getMessage());
                }
            } else {
                // Reached when either lookup failed. Only a missing event class is reported here,
                // because a missing bus was already logged above.
                if (foundEventClass == null) {
                    LOGGER.warn("[PV-Addon] No audio capture event class found — cannot hook audio");
                }
            }

        } catch (Exception e) {
            // Catches failures from the discovery steps, such as a throwing getAudioCapture. The
            // addon then stays inactive, and the exception is not passed on to Plasmo Voice.
            LOGGER.error("[PV-Addon] Error in onAddonInitialize: {}", e.getMessage(), e);
        }
    }

    @Override
    public void onAddonShutdown() {
        // Only logs. The handler registered during initialisation is not removed here.
        LOGGER.info("[PV-Addon] shutdown");
    }

    /**
     * Returns the result of the first public zero-argument method with the given name. It returns
     * null when no such method exists, when the call throws, or when the method itself returns
     * null. Failures are logged at debug level only.
     */
    private Object callMethod(Object obj, String methodName) {
        try {
            for (Method m : obj.getClass().getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == 0) {
                    return m.invoke(obj);
                }
            }
        } catch (Exception e) {
            LOGGER.debug("[PV-Addon] callMethod({}) failed: {}", methodName, e.getMessage());
        }
        return null;
    }

    /**
     * Joins simple type names with a comma and a space, for example String and int[] become
     * "String, int[]". An empty parameter list gives an empty string.
     */
    private String paramsStr(Class<?>[] params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(params[i].getSimpleName());
        }
        return sb.toString();
    }
}
