package ru.pelvovel.mcs.client.voice;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads and registers voice chat addons with their respective APIs.
 *
 * Each mod uses a different addon registration mechanism:
 * - Plasmo Voice: addon registered via reflection on the PV API classes
 * - Simple Voice Chat: VoicechatPlugin loaded via the "voicechat" entrypoint
 */
@Environment(EnvType.CLIENT)
public final class VoiceChatLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger("MCS/VoiceChatLoader");

    /**
     * Holds only static helpers and is never instantiated.
     */
    private VoiceChatLoader() {}

    // ── Entry point ─────────────────────────────────────────────────────────

    /**
     * Try to register MCS addons with all detected voice mods.
     * PV: reflectively loads and registers the addon if PV API is on CP.
     * SVC: relies on the "voicechat" entrypoint; only detection is logged here.
     */
    public static void tryInitializeClient() {
        // ── Plasmo Voice ─────────────────────────────────────────────
        boolean pvLoaded = false;
        // `|=` always evaluates its right side, so all three APIs are tried even after one
        // succeeds. Each success loads its own PlasmoVoiceAddon instance.
        pvLoaded |= tryLoadAddon("su.plo.voice.api.server.PlasmoVoiceServer", "Server");
        pvLoaded |= tryLoadAddon("su.plo.voice.api.client.PlasmoVoiceClient", "Client");
        pvLoaded |= tryLoadAddon("su.plo.voice.api.PlasmoVoice", "Common");

        if (pvLoaded) {
            LOGGER.info("[PV] ✓ MCS addon registered — PV will call onAddonInitialize() when ready");
        } else {
            try {
                // This class is probed only to tell "installed but registration failed" apart from
                // "not installed".
                Class.forName("su.plo.voice.api.addon.annotation.Addon");
                LOGGER.warn("[PV] PV API found but could not register addon via any loader");
            } catch (ClassNotFoundException e) {
                LOGGER.info("[PV] Plasmo Voice not installed — skipping");
            }
        }

        // ── Simple Voice Chat ────────────────────────────────────────
        // SVC uses an entrypoint named "voicechat" → no manual registration here.
        try {
            // This only detects the mod; registration happens through the entrypoint.
            Class.forName("de.maxhenkel.voicechat.api.VoicechatPlugin");
            LOGGER.info("[SVC] Simple Voice Chat detected — plugin loaded via 'voicechat' entrypoint");
        } catch (ClassNotFoundException e) {
            LOGGER.info("[SVC] Simple Voice Chat not installed — skipping");
        }
    }

    // ── Plasmo Voice reflection registration ────────────────────────────────

    /**
     * Reflectively loads the PV API class, finds a static no-arg
     * {@code getAddonsLoader()} on it, and passes our addon instance to the
     * first single-argument {@code load} method of the returned loader.
     * All via String-based reflection to avoid compile-time import of PV types.
     */
    private static boolean tryLoadAddon(String apiClassName, String label) {
        try {
            Class<?> apiClass = Class.forName(apiClassName);

            // Find any static getAddonsLoader() method
            java.lang.reflect.Method getLoader = null;
            // getMethods returns public methods, inherited ones included, in no guaranteed order.
            for (java.lang.reflect.Method m : apiClass.getMethods()) {
                if (m.getName().equals("getAddonsLoader")
                    && m.getParameterCount() == 0
                    && java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                    getLoader = m;
                    break;
                }
            }

            if (getLoader == null) {
                LOGGER.debug("[PV] No static getAddonsLoader() in {} ({})", apiClassName, label);
                return false;
            }

            // Invoke it — the return value is the loader instance
            Object loader = getLoader.invoke(null);
            // A null loader counts as failure, the same as a missing method.
            if (loader == null) {
                LOGGER.debug("[PV] getAddonsLoader() returned null from {} ({})", apiClassName, label);
                return false;
            }
            LOGGER.info("[PV] {} addons loader found: {}", label, loader.getClass().getName());

            // Dump all methods of this loader for diagnostics
            for (java.lang.reflect.Method m : loader.getClass().getMethods()) {
                // Skips Object's methods so the log lists only the loader's own API.
                if (m.getDeclaringClass() != Object.class)
                    LOGGER.info("[PV]   Loader.{}({})", m.getName(), paramsStr(m.getParameterTypes()));
            }

            // Create our addon instance
            PlasmoVoiceAddon addon = new PlasmoVoiceAddon();

            // Pass it to the first single-argument load() method
            for (java.lang.reflect.Method m : loader.getClass().getMethods()) {
                // If several one-argument load overloads exist, which one is used depends on
                // reflection order.
                if (m.getName().equals("load") && m.getParameterCount() == 1) {
                    m.invoke(loader, addon);
                    LOGGER.info("[PV] ✓ addon loaded via {} loader", label);
                    return true;
                }
            }

            LOGGER.warn("[PV] No load() method on {} loader", label);

        } catch (ClassNotFoundException e) {
            // The API class is absent, which is expected when this side of PV is not installed, so
            // nothing is logged.
            return false;
        } catch (Exception e) {
            // Any other failure, including an exception thrown inside the invoked method, is
            // logged and reported as false.
            LOGGER.warn("[PV] Failed to load via {} loader: {} - {}",
                label, e.getClass().getSimpleName(), e.getMessage());
        }
        return false;
    }

    // ── Tick callback ───────────────────────────────────────────────────────

    /** No-op. */
    public static void tickTryConnect() {
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    /** Format parameter types for diagnostic logging. */
    private static String paramsStr(Class<?>[] params) {
        // An empty parameter array yields an empty string, which logs as "load()".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(params[i].getSimpleName());
        }
        return sb.toString();
    }
}
