package ru.pelvovel.mcs.client.voice;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central hub for the viseme system — singleton, client-side only.
 *
 * <ul>
 *   <li>Receives audio frames from voice chat integrations</li>
 *   <li>Feeds them to {@link AudioVisemeAnalyzer}</li>
 *   <li>Throttles viseme updates to at most ~10 Hz and sends them to the server</li>
 *   <li>Keeps a map of remote players' current visemes (for rendering)</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class VisemeManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("MCS/VisemeManager");

    public static final VisemeManager INSTANCE = new VisemeManager();

    /** Minimum interval between viseme updates sent to the server (ms). */
    private static final long MIN_SEND_INTERVAL_MS = 100;

    /** If no audio arrives for this long, force viseme back to CLOSED. */
    private static final long SILENCE_TIMEOUT_MS = 300;

    /** Map: player UUID → last known viseme (for remote rendering). */
    private static final Map<UUID, Viseme> remoteVisemes = new ConcurrentHashMap<>();

    // ── State ─────────────────────────────────────────────────────────────────

    private volatile Viseme currentViseme = Viseme.CLOSED;
    private volatile Viseme lastSentViseme = Viseme.CLOSED;
    private volatile long lastSendTime = 0;
    private volatile long lastAudioTime = 0;
    /**
     * This is set by the first audio frame and never cleared here; until then tick() only tries to
     * connect.
     */
    private volatile boolean voiceChatAvailable = false;

    private VisemeManager() {}

    // ── Audio input ───────────────────────────────────────────────────────────

    private volatile int frameCounter = 0;

    /**
     * Called when a new audio frame is available.
     *
     * @param samples PCM 16-bit samples
     * @param offset  start index
     * @param length  number of samples
     */
    public void onAudioFrame(short[] samples, int offset, int length) {
        voiceChatAvailable = true;
        lastAudioTime = System.currentTimeMillis();

        frameCounter++;
        Viseme prev = currentViseme;
        currentViseme = AudioVisemeAnalyzer.analyze(samples, offset, length);

        // Debug: log the first 3 frames, then every 500th
        if (frameCounter <= 3 || frameCounter % 500 == 0) {
            LOGGER.info("[Viseme] Frame #{}: {} samples → {} (prev: {})",
                frameCounter, length, currentViseme, prev);
        }
    }

    /**
     * Called with raw PCM bytes.
     */
    public void onAudioFrameBytes(byte[] data, int offset, int length) {
        // Convert raw bytes to short samples (assume LE 16-bit)
        int sampleCount = length / 2;
        // sampleCount is length / 2, so an odd trailing byte is ignored. offset + length must lie
        // within data.
        short[] samples = new short[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            // In little-endian order the low byte is masked to 0..255 while the high byte stays
            // signed so the sign carries: bytes 0x00, 0xFF give -256.
            int lo = data[offset + i * 2] & 0xFF;
            int hi = data[offset + i * 2 + 1];
            samples[i] = (short) (lo | (hi << 8));
        }
        onAudioFrame(samples, 0, sampleCount);
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    /**
     * Periodic update — lets the loader tick, handles silence timeout,
     * and sends throttled viseme packets to the server.
     */
    public void tick() {
        VoiceChatLoader.tickTryConnect();

        if (!voiceChatAvailable) return;

        long now = System.currentTimeMillis();

        // Silence timeout — reset to CLOSED
        if (now - lastAudioTime > SILENCE_TIMEOUT_MS) {
            // After more than 300 ms of silence the viseme closes, and the next unthrottled tick
            // sends CLOSED.
            currentViseme = Viseme.CLOSED;
        }

        // Throttle: only send if enough time has passed
        if (now - lastSendTime < MIN_SEND_INTERVAL_MS) return;

        // Only send if viseme changed
        Viseme vis = currentViseme;
        // Packets go out only on a change. lastSendTime advances only on a successful send, so a
        // failed or skipped send is retried on the next tick.
        if (vis == lastSentViseme) return;

        // Only send if connected to a server
        class_310 mc = class_310.method_1551();
        // If either check fails, nothing is sent and lastSentViseme keeps its value, so the change
        // goes out once both are present.
        if (mc.field_1724 == null || mc.method_1562() == null) return;

        // Send packet to server
        try {
            // The ordinal is the wire value, so reordering Viseme changes what is sent.
            sendVisemePacket(vis.ordinal());
            lastSentViseme = vis;
            lastSendTime = now;
            LOGGER.info("[Viseme] Sent packet: {}", vis);
        } catch (Exception e) {
            LOGGER.warn("[Viseme] Failed to send packet: {}", e.getMessage());
        }
    }

    /**
     * Send viseme packet via ClientNetworkManager, looked up reflectively.
     */
    private void sendVisemePacket(int visemeId) {
        try {
            // The class and method are resolved on every call. Any failure is rethrown so tick()
            // does not record the viseme as sent.
            Class<?> managerClass = Class.forName(
                "ru.pelvovel.mcs.client.network.ClientNetworkManager");
            Object instance = managerClass.getField("INSTANCE").get(null);
            Method sendMethod = managerClass.getMethod("sendVisemeUpdate", int.class);
            sendMethod.invoke(instance, visemeId);
        } catch (Exception e) {
            LOGGER.debug("Cannot send viseme packet: {}", e.getMessage());
            throw new IllegalStateException("Cannot send viseme packet", e);
        }
    }

    // ── Remote viseme tracking ────────────────────────────────────────────────

    /**
     * Stores the current viseme of another player; CLOSED removes the entry.
     */
    public static void setRemoteViseme(UUID playerUuid, Viseme viseme) {
        // The map holds only non-CLOSED entries. Absent players read back as CLOSED, so removing
        // an entry and storing CLOSED are equivalent.
        if (viseme == Viseme.CLOSED) {
            remoteVisemes.remove(playerUuid);
        } else {
            remoteVisemes.put(playerUuid, viseme);
        }
    }

    /** Get the last known viseme for a remote player (or CLOSED if not speaking). */
    public static Viseme getRemoteViseme(UUID playerUuid) {
        return remoteVisemes.getOrDefault(playerUuid, Viseme.CLOSED);
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public Viseme getCurrentViseme() {
        return currentViseme;
    }

    public boolean isVoiceChatAvailable() {
        return voiceChatAvailable;
    }

    /** Clear all remote viseme data. */
    public static void clearRemoteVisemes() {
        remoteVisemes.clear();
    }
}
