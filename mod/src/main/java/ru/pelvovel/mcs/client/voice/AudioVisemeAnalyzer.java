/*
 * Picks a mouth shape for one block of 16-bit PCM samples. A single pass measures loudness as RMS
 * scaled to 0–1, and measures the share of sign changes between neighbouring samples. Thresholds
 * from the shared VisemeConfig then select a branch. A static frame counter advances only for
 * frames that pass the silence check, and it cycles shapes within a branch when phaseRotation is
 * on.
 */
package ru.pelvovel.mcs.client.voice;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Лёгкий анализатор PCM-кадров: по RMS и ZCR выбирает визему.
 * Пороги берутся из {@link VisemeConfig}; при phaseRotation=true формы рта
 * чередуются по счётчику кадров.
 */
@Environment(EnvType.CLIENT)
public final class AudioVisemeAnalyzer {

	private AudioVisemeAnalyzer() {}

	private static int phaseCounter = 0;

	public static Viseme analyze(short[] frame, int offset, int length) {
		if (frame == null || length < 2) return Viseme.CLOSED;

		final VisemeConfig cfg = VisemeConfig.INSTANCE;
		if (!cfg.enabled) return Viseme.CLOSED;

		// --- Вычисление RMS и ZCR одним проходом
		long sumSq = 0;
		int crossings = 0;
		boolean prevPositive = frame[offset] >= 0;
		for (int i = 0; i < length; i++) {
			int s = frame[offset + i];
			sumSq += (long) s * s;
			boolean positive = s >= 0;
			if (positive != prevPositive) crossings++;
			prevPositive = positive;
		}
		// Example: samples alternating +3277 and -3277 give a mean square near 3277², so rms is
		// about 0.1, above the default loud threshold 0.08.
		float rms = fastSqrt(sumSq / (float) length) / 32768f;

		if (rms < cfg.silenceThreshold) return Viseme.CLOSED;

		// A block of length samples has length - 1 neighbouring pairs, so zcr lies between 0 and
		// 1. Rejecting length < 2 at the top keeps this divisor above zero.
		float zcr = crossings / (float) (length - 1);
		phaseCounter++;

		if (zcr > cfg.shZcrThreshold) {
			return Viseme.SH;
		}

		boolean rotate = cfg.phaseRotation;
		if (rms > cfg.loudThreshold) {
			if (zcr > cfg.brightZcrThreshold) return Viseme.OPEN_AA;
			if (rotate) {
				// With rotation, counter remainders 0–3 give AH and 4–5 give AA, so four of every
				// six loud frames are AH.
				return (phaseCounter % 6) < 4 ? Viseme.OPEN_AH : Viseme.OPEN_AA;
			}
			return Viseme.OPEN_AH;
		}

		if (rms < cfg.quietThreshold) {
			if (zcr > cfg.brightZcrThreshold) return Viseme.OPEN_EE;
			if (rotate) {
				return (phaseCounter % 4) < 2 ? Viseme.OPEN_EE : Viseme.OPEN_U;
			}
			return Viseme.OPEN_EE;
		}

		// --- Медиум
		if (zcr > cfg.brightZcrThreshold) {
			if (rotate) {
				return (phaseCounter % 5) < 3 ? Viseme.OPEN_AH : Viseme.OPEN_EE;
			}
			return Viseme.OPEN_AH;
		}

		if (rotate) {
			int cycle = phaseCounter % 7;
			if (cycle < 4)      return Viseme.OPEN_AH;
			if (cycle < 6)      return Viseme.OPEN_OO;
			return Viseme.OPEN_U;
		}
		return Viseme.OPEN_AH;
	}

	public static Viseme analyze(short[] frame) {
		return analyze(frame, 0, frame != null ? frame.length : 0);
	}

	/**
	 * Returns roughly sqrt(v). The bit manipulation estimates 1/sqrt(v), one Newton step refines
	 * it, and multiplying by v turns it into the root. Non-positive input returns 0.
	 */
	private static float fastSqrt(float v) {
		if (v <= 0f) return 0f;
		float x = v;
		float xhalf = 0.5f * x;
		int i = Float.floatToRawIntBits(x);
		i = 0x5f3759df - (i >> 1);
		x = Float.intBitsToFloat(i);
		x = x * (1.5f - xhalf * x * x);
		return x * v;
	}
}
