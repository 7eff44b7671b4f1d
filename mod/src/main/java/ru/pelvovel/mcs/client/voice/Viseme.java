package ru.pelvovel.mcs.client.voice;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Набор визем (форм рта), каждая связана с именем меша модели
 *
 * <p>Анализатор (см. {@link AudioVisemeAnalyzer}) выдает одно из этих значений на аудиокадр</p>
 */
@Environment(EnvType.CLIENT)
public enum Viseme {
	/** Рот закрыт (тишина) */
	CLOSED("mouthDefault"),
	/** Открытый рот «а» — основная форма речи */
	OPEN_AH("mouthAH"),
	/** Широко открытый рот. Высокая амплитуда, высокая ZCR */
	OPEN_AA("mouthAA"),
	/** Круглая форма рта «о». Средняя амплитуда, низкая ZCR */
	OPEN_OO("mouthO"),
	/** Растянутая форма рта. Тихая речь или высокая ZCR */
	OPEN_EE("mouthEE"),
	/** Приоткрытый рот «у». Низкая/средняя амплитуда, низкая ZCR */
	OPEN_U("mouthU"),
	/** Фрикативные звуки «ш», «ж». Очень высокий ZCR */
	SH("mouthSH");

	private final String meshName;

	Viseme(String meshName) {
		this.meshName = meshName;
	}

	public String getMeshName() {
		return meshName;
	}

	/** Возвращает Viseme по индексу или CLOSED, если индекс вне диапазона */
	public static Viseme fromId(int id) {
		// Ids are declaration-order ordinals, so reordering or inserting constants changes which
		// viseme a given id maps to.
		Viseme[] all = values();
		return (id >= 0 && id < all.length) ? all[id] : CLOSED;
	}
}
