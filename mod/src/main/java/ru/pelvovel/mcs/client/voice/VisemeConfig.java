package ru.pelvovel.mcs.client.voice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Конфигурация порогов визем
 *
 * <p>Файл: <code>mcs_viseme.json</code> в переданном каталоге конфигурации</p>
 */
@Environment(EnvType.CLIENT)
public final class VisemeConfig {

	private static final Logger LOGGER = LoggerFactory.getLogger("MCS/VisemeConfig");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/** Инстанс конфига */
	public static final VisemeConfig INSTANCE = new VisemeConfig();

	// --- Значение конфига, которые помогут в настройке
	public boolean enabled = true;
	public boolean phaseRotation = true;
	public boolean enableProxLibFallback = true;

	// --- Пороги RMS (нормированные, 0.0 – 1.0)
	/** ниже = полное закрытие рта / шум */
	public float silenceThreshold = 0.008f;
	/** ниже = тихая речь */
	public float quietThreshold = 0.025f;
	/** выше = громкая речь */
	public float loudThreshold = 0.08f;

	// --- Пороги ZCR
	/** уровень, на котором переходим к фрикативным звукам SH */
	public float shZcrThreshold = 0.28f;
	/** выше = «яркие» формы рта (AA/EE) */
	public float brightZcrThreshold = 0.15f;

	/**
	 * Transient keeps the path out of the saved JSON and out of Gson loading.
	 */
	private transient Path configPath;

	private VisemeConfig() {
	}

	/** Загружает конфиг из каталога или создаёт файл со значениями по умолчанию */
	public void load(Path configDir) {
		// Must run before save(), because until then configPath is null and save() does nothing.
		this.configPath = configDir.resolve("mcs_viseme.json");
		if (Files.exists(configPath)) {
			try {
				String json = Files.readString(configPath);
				// Gson builds the object through the private no-argument constructor, so fields
				// absent from the file keep their defaults. An empty file yields null and the
				// current values stay.
				VisemeConfig loaded = GSON.fromJson(json, VisemeConfig.class);
				if (loaded != null) {
					// Copied field by field into this instance so holders of INSTANCE see the new
					// values. A new field needs a line here, one in resetDefaults and an
					// initializer.
					this.enabled = loaded.enabled;
					this.phaseRotation = loaded.phaseRotation;
					this.enableProxLibFallback = loaded.enableProxLibFallback;
					this.silenceThreshold = loaded.silenceThreshold;
					this.quietThreshold = loaded.quietThreshold;
					this.loudThreshold = loaded.loudThreshold;
					this.shZcrThreshold = loaded.shZcrThreshold;
					this.brightZcrThreshold = loaded.brightZcrThreshold;
				}
				LOGGER.info("Config loaded from {}", configPath);
			} catch (Exception e) {
				// On a read or parse error the current values are kept and the file is not
				// rewritten.
				LOGGER.warn("Failed to load config: {}", e.getMessage());
			}
		} else {
			save();
			LOGGER.info("Config created at {}", configPath);
		}
	}

	/** Сохранение текущих значений на диске */
	public void save() {
		if (configPath == null) return;
		try {
			Files.createDirectories(configPath.getParent());
			Files.writeString(configPath, GSON.toJson(this));
		} catch (IOException e) {
			LOGGER.warn("Failed to save config: {}", e.getMessage());
		}
	}

	/** сброс порогов до значений по умолчанию */
	public void resetDefaults() {
		// Does not save. These values must match the field initializers.
		this.enabled = true;
		this.phaseRotation = true;
		this.enableProxLibFallback = true;
		this.silenceThreshold = 0.008f;
		this.quietThreshold = 0.025f;
		this.loudThreshold = 0.08f;
		this.shZcrThreshold = 0.28f;
		this.brightZcrThreshold = 0.15f;
	}
}
