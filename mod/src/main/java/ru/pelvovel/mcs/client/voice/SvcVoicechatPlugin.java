package ru.pelvovel.mcs.client.voice;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple Voice Chat плагин для интеграции визем
 *
 * Ловит MicrophonePacketEvent и по Opus-пакету синтезирует приблизительный PCM
 * Анимация рта обновляется на клиенте
 */
@Environment(EnvType.CLIENT)
public class SvcVoicechatPlugin implements VoicechatPlugin {
    private static final Logger LOGGER = LoggerFactory.getLogger("MCS/SVC");

    @Override
    public String getPluginId() {
        return "mcs-viseme-svc";
    }

    @Override
    public void initialize(VoicechatApi api) {
        LOGGER.info("MCS Simple Voice Chat viseme plugin initialized");
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophonePacket);
    }

    private void onMicrophonePacket(MicrophonePacketEvent event) {
        // Any exception is swallowed so a malformed packet never propagates into voice processing.
        try {
            MicrophonePacket packet = event.getPacket();
            byte[] opusData = packet.getOpusEncodedData();

            if (opusData != null && opusData.length > 0) {
                // Синтезируем fake PCM на основе Opus пакета
                short[] syntheticPcm = estimatePcmFromOpusSize(opusData);
	VisemeManager.INSTANCE.onAudioFrame(syntheticPcm, 0, syntheticPcm.length);
            }
        } catch (Exception ignored) {
            // Packet processing errors should not break voice processing
        }
    }

    /**
     * оценка PCM из Opus пакета
     * Создает прямоугольную волну из 960 сэмплов: амплитуда зависит от размера пакета,
     * частота — от доли различающихся соседних байтов
     */
    private short[] estimatePcmFromOpusSize(byte[] opusData) {
        // Example: 100 bytes give loudness 0.5, amplitude 10000 and RMS about 0.3. From 27 bytes
        // up the frame counts as loud under default thresholds, and 1 or 2 bytes fall below
        // silenceThreshold.
        int len = opusData.length;

        // Интенсивность от размера пакета 0.0 до 1.0
        float loudness = Math.min(1.0f, len / 200.0f);
        short amplitude = (short) (loudness * 20000);

        // Считаем переходы между различающимися соседними байтами
        int transitions = 0;
        for (int i = 1; i < len; i++) {
            if ((opusData[i] ^ opusData[i - 1]) != 0) {
                transitions++;
            }
        }
        float entropy = len > 1 ? (float) transitions / (len - 1) : 0;

        // 960 samples at 48000 Hz is 20 ms.
        int sampleCount = 960;
        short[] samples = new short[sampleCount];

        // Простая синтетическая форма волны:
        // - низкая доля переходов = медленные колебания (мало ZCR)
        // - высокая доля переходов = быстрые чередования (высокий ZCR)
        float freq = 100.0f + (entropy * 800.0f); // 100Гц до 900Гц 
        // At 100 Hz a period is 480 samples, giving 3 sign changes per frame (ZCR about 0.003). At
        // 900 Hz there are about 35 (about 0.037), and both stay below the default
        // brightZcrThreshold.
        float step = freq / 48000.0f;

        for (int i = 0; i < sampleCount; i++) {
            float t = (i * step) % 1.0f;
            // Квадратная волна
            samples[i] = (short) (amplitude * (t < 0.5f ? 1 : -1));
        }

        return samples;
    }
}
