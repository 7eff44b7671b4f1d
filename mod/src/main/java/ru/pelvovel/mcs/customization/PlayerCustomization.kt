/*
 * Holds a player's chosen head, hair and hat sources and variant names, and writes them to or
 * reads them from a buffer as six strings.
 */
package ru.pelvovel.mcs.customization

data class PlayerCustomization(
    val headSource: String = "jesse",
    val hairSource: String = "jesse",
    val hatSource: String = "",
    val skinVariant: String = "default",
    val hairVariant: String = "default",
    val clothesVariant: String = "default",
) {
    /**
     * True when head and hair differ, or when a non-empty hat differs from head; the defaults give
     * false, while hatSource "petra" gives true.
     */
    fun isCustomMix(): Boolean = headSource != hairSource || (hatSource.isNotEmpty() && hatSource != headSource)

    companion object {
        @JvmField
        val DEFAULT = PlayerCustomization()

        fun writeToBuf(buf: net.minecraft.class_9129, customization: PlayerCustomization) {
            buf.method_10814(customization.headSource)
            buf.method_10814(customization.hairSource)
            buf.method_10814(customization.hatSource)
            buf.method_10814(customization.skinVariant)
            buf.method_10814(customization.hairVariant)
            buf.method_10814(customization.clothesVariant)
        }

        // Values are passed positionally, so the reads must stay in the same order as the writes
        // in writeToBuf.
        fun readFromBuf(buf: net.minecraft.class_9129): PlayerCustomization {
            return PlayerCustomization(
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
            )
        }
    }
}
