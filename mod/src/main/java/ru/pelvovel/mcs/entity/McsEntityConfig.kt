/*
 * Holds the settings for one MCS mob and derives its registry keys from the id. Size, head
 * offsets, spawn group, model path and texture path fall back to defaults when omitted, and both
 * paths are built from the id. The identifier and keys are computed once, at construction, in the
 * mcs namespace.
 */
package ru.pelvovel.mcs.entity

import net.minecraft.class_1299
import net.minecraft.class_1311
import net.minecraft.class_1792
import net.minecraft.class_2960
import net.minecraft.class_5321
import net.minecraft.class_7924

data class McsEntityConfig(
    val id: String,
    val width: Float = 0.6f,
    val height: Float = 1.8f,
    val objModelPath: String = "models/$id/$id.obj",
    val texturePath: String = "textures/entity/$id/$id.png",
    val headScale: Float = 1.0f,
    val headOffsetX: Float = 0f,
    val headOffsetY: Float = 0f,
    val headOffsetZ: Float = 0f,
    val spawnGroup: class_1311 = class_1311.field_6294
) {
    /**
     * For id "jesse" this gives mcs:jesse, and the egg key uses mcs:jesse_spawn_egg; copy(id =
     * ...) recomputes these keys but keeps the old model and texture paths, because copy passes
     * them explicitly.
     */
    val identifier: class_2960 = class_2960.method_60655("mcs", id)
    val entityTypeKey: class_5321<class_1299<*>> =
        class_5321.method_29179(class_7924.field_41266, identifier)
    val spawnEggKey: class_5321<class_1792> =
        class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("mcs", "${id}_spawn_egg"))
}
