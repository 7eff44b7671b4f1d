package ru.pelvovel.mcs.emotion

/**
 * Mouth states, each bound to a mesh name in the OBJ model.
 * OBJ mesh names: mouthNone, mouthAA, mouthAH, mouthEE, mouthFV, mouthI,
 *   mouthLL, mouthMM, mouthNN, mouthO, mouthSH, mouthSS, mouthTH, mouthU
 */
enum class MouthShape(val objMeshName: String) {
    NEUTRAL("mouthDefault"),
    NONE("mouthNone"),
    SMILE("mouthHappy"),
    SMILE_B("mouthHappyB"),
    SMILE_C("mouthHappyC"),
    FROWN("mouthScared"),
    OPEN("mouthO"),
    TALKING_A("mouthAA"),
    /**
     * OPEN and TALKING_O share "mouthO", so a lookup by that mesh name returns OPEN.
     */
    TALKING_O("mouthO"),
    VISEME_AH("mouthAH"),
    VISEME_EE("mouthEE"),
    VISEME_FV("mouthFV"),
    VISEME_I("mouthI"),
    VISEME_LL("mouthLL"),
    VISEME_MM("mouthMM"),
    VISEME_NN("mouthNN"),
    VISEME_SH("mouthSH"),
    VISEME_SS("mouthSS"),
    VISEME_TH("mouthTH"),
    VISEME_U("mouthU");

    /**
     * find returns the first declared match, so for mesh names used twice the earlier entry wins.
     */
    companion object {
        /** Find a MouthShape by its OBJ mesh name, or null if not found. */
        fun fromObjName(meshName: String): MouthShape? =
            entries.find { it.objMeshName == meshName }
    }
}
