/*
 * Draws PetraEntity in the same way as the Jesse renderer: a class_909 base with a class_572 model
 * from layer class_5602.field_27577, plus an ObjHeadRenderer layer. The texture path, OBJ model
 * path, head scale and the three head offsets are all read from McsEntities.PETRA_CONFIG.
 */
package ru.pelvovel.mcs.client.render.entity

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_10034
import net.minecraft.class_2960
import net.minecraft.class_5602
import net.minecraft.class_5617
import net.minecraft.class_572
import net.minecraft.class_909
import ru.pelvovel.mcs.client.render.ObjHeadRenderer
import ru.pelvovel.mcs.entity.McsEntities
import ru.pelvovel.mcs.entity.PetraEntity

/**
 * Renders [ru.pelvovel.mcs.entity.PetraEntity] with an OBJ-based head layer.
 */
@Environment(EnvType.CLIENT)
class PetraEntityRenderer(ctx: class_5617.class_5618) :
    class_909<PetraEntity, class_10034, class_572<class_10034>>(
        ctx,
        class_572(ctx.method_32167(class_5602.field_27577)),
        0.5f
    ) {

    /**
     * Read from the config only once, when the renderer is constructed.
     */
    private val texture: class_2960 = class_2960.method_60655("mcs", McsEntities.PETRA_CONFIG.texturePath)

    init {
        // The head layer receives this renderer along with the config's model path, scale and
        // offsets.
        method_4046(
            ObjHeadRenderer(
                this,
                McsEntities.PETRA_CONFIG.objModelPath,
                McsEntities.PETRA_CONFIG.headScale,
                McsEntities.PETRA_CONFIG.headOffsetX,
                McsEntities.PETRA_CONFIG.headOffsetY,
                McsEntities.PETRA_CONFIG.headOffsetZ
            )
        )
    }

    /**
     * Returns the same identifier whatever the state holds.
     */
    override fun method_3885(state: class_10034): class_2960 = texture

    /**
     * Each call yields a new, unshared class_10034.
     */
    override fun method_55269(): class_10034 = class_10034()
}
