/*
 * Builds a settings screen whose toggle buttons and sliders write straight into the shared
 * VisemeConfig instance as the user changes them. Each toggle flips one boolean and rebuilds its
 * own label. Each slider maps its 0–1 position onto a fixed float range. Each frame the screen
 * draws a title and a status line read live from VisemeManager. Closing saves the config and then
 * hands control back to the parent screen.
 */
package ru.pelvovel.mcs.client.voice;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * GUI screen for configuring viseme system parameters.
 * Shows sliders for threshold values and toggle switches for features.
 */
@Environment(EnvType.CLIENT)
public class VisemeSettingsScreen extends class_437 {

    private final class_437 parent;
    /**
     * Edits change the shared config in memory right away; they are written out only by
     * config.save() in method_25419.
     */
    private final VisemeConfig config = VisemeConfig.INSTANCE;

    public VisemeSettingsScreen(class_437 parent) {
        super(class_2561.method_43470("MCS Viseme Settings"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Every widget is centred by offsetting half its width from centerX. Rows step 26 pixels
        // (20 high plus a 6 pixel gap), and larger steps of 32 or 36 split the groups.
        int centerX = this.field_22789 / 2;
        int y = 40;
        int sliderW = 250;

        // ── Toggles ───────────────────────────────────────────────────
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Viseme System: " + (config.enabled ? "§aON" : "§cOFF")),
            btn -> {
                // The label is built once when the widget is created, so it has to be rebuilt here
                // after the flip or it would show the old state.
                config.enabled = !config.enabled;
                btn.method_25355(class_2561.method_43470("Viseme System: " + (config.enabled ? "§aON" : "§cOFF")));
            }
        ).method_46434(centerX - sliderW / 2, y, sliderW, 20).method_46431());
        y += 26;

        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Phase Rotation: " + (config.phaseRotation ? "§aON" : "§cOFF")),
            btn -> {
                config.phaseRotation = !config.phaseRotation;
                btn.method_25355(class_2561.method_43470("Phase Rotation: " + (config.phaseRotation ? "§aON" : "§cOFF")));
            }
        ).method_46434(centerX - sliderW / 2, y, sliderW, 20).method_46431());
        y += 26;

        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("ProxLib Fallback: " + (config.enableProxLibFallback ? "§aON" : "§cOFF")),
            btn -> {
                config.enableProxLibFallback = !config.enableProxLibFallback;
                btn.method_25355(class_2561.method_43470("ProxLib Fallback: " + (config.enableProxLibFallback ? "§aON" : "§cOFF")));
            }
        ).method_46434(centerX - sliderW / 2, y, sliderW, 20).method_46431());
        y += 32;

        // ── Threshold Sliders ─────────────────────────────────────────
        this.method_37063(new ConfigSlider(
            centerX - sliderW / 2, y, sliderW, 20,
            "Silence Threshold", config.silenceThreshold, 0.0f, 0.05f) {
            // Writes the slider's mapped value back into the config. For this 0.0–0.05 range, a
            // slider at the halfway point stores 0.025.
            @Override protected void method_25344() {
                config.silenceThreshold = getConfigValue();
            }
        });
        y += 26;

        this.method_37063(new ConfigSlider(
            centerX - sliderW / 2, y, sliderW, 20,
            "Quiet Threshold", config.quietThreshold, 0.005f, 0.10f) {
            @Override protected void method_25344() {
                config.quietThreshold = getConfigValue();
            }
        });
        y += 26;

        // A stored loud threshold of 0.16 starts this slider at (0.16 - 0.02) / 0.28 = 0.5.
        this.method_37063(new ConfigSlider(
            centerX - sliderW / 2, y, sliderW, 20,
            "Loud Threshold", config.loudThreshold, 0.02f, 0.30f) {
            @Override protected void method_25344() {
                config.loudThreshold = getConfigValue();
            }
        });
        y += 26;

        this.method_37063(new ConfigSlider(
            centerX - sliderW / 2, y, sliderW, 20,
            "SH (Sibilant) ZCR", config.shZcrThreshold, 0.10f, 0.50f) {
            @Override protected void method_25344() {
                config.shZcrThreshold = getConfigValue();
            }
        });
        y += 26;

        this.method_37063(new ConfigSlider(
            centerX - sliderW / 2, y, sliderW, 20,
            "Bright Vowel ZCR", config.brightZcrThreshold, 0.05f, 0.30f) {
            @Override protected void method_25344() {
                config.brightZcrThreshold = getConfigValue();
            }
        });
        // The widgets read config values only while this method builds them, so the reset button
        // below calls method_41843 right after resetDefaults.
        y += 36;

        // ── Reset + Done ──────────────────────────────────────────────
        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("§eReset Defaults"),
            btn -> { config.resetDefaults(); this.method_41843(); }
        ).method_46434(centerX - 60, y, 120, 20).method_46431());
        y += 26;

        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Done"), btn -> this.method_25419()
        ).method_46434(centerX - 60, y, 120, 20).method_46431());
    }

    @Override
    public void method_25419() {
        // Saving happens here rather than in the Done lambda, so any path that calls method_25419
        // persists the edits.
        config.save();
        // When field_22787 is null, the parent screen is not reopened, but the save above has
        // already run.
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793,
            class_2561.method_43470("§6§lMCS Viseme Settings"),
            this.field_22789 / 2, 15, 0xFFFFFF);

        // Show current viseme
        Viseme current = VisemeManager.INSTANCE.getCurrentViseme();
        // Read on every render, so the line follows the analyzer live. VisemeManager sets this
        // flag on the first audio frame, and it is never cleared, so the grey message shows only
        // until voice audio first arrives.
        boolean available = VisemeManager.INSTANCE.isVoiceChatAvailable();
        String statusText = available
            ? "§aCurrent: " + current.name() + " (" + current.getMeshName() + ")"
            : "§7Voice chat not connected";
        context.method_27534(this.field_22793,
            class_2561.method_43470(statusText), this.field_22789 / 2, 28, 0xAAAAAA);
    }

    // ── Custom slider widget ──────────────────────────────────────────────────

    @Environment(EnvType.CLIENT)
    private static abstract class ConfigSlider extends class_357 {
        private final String label;
        private final float min, max;

        ConfigSlider(int x, int y, int w, int h, String label, float current, float min, float max) {
            // Normalises the stored value into a slider position. A quiet threshold of 0.03 in the
            // 0.005–0.10 range gives 0.025 / 0.095 ≈ 0.263.
            super(x, y, w, h, class_2561.method_43470(label + ": " + formatValue(current)),
                  (current - min) / (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
        }

        float getConfigValue() {
            // This is the inverse of the constructor's mapping. A position of 0.25 on the
            // 0.10–0.50 sibilant slider yields 0.10 + 0.25 × 0.40 = 0.20.
            return min + (float) this.field_22753 * (max - min);
        }

        @Override
        protected void method_25346() {
            // Keeps the label in step with the mapped value, not with the raw 0–1 position.
            this.method_25355(class_2561.method_43470(label + ": " + formatValue(getConfigValue())));
        }

        private static String formatValue(float v) {
            // String.format uses the default locale, so the decimal separator may show as a comma.
            return String.format("%.4f", v);
        }
    }
}
