/*
 * Builds the two NPC entity types while the object initializes; register then gives each type its
 * default attributes and a spawn egg. Each type and egg takes its spawn group, size and keys from
 * its McsEntityConfig.
 */
package ru.pelvovel.mcs.entity

import net.fabricmc.fabric.api.`object`.builder.v1.entity.FabricDefaultAttributeRegistry
import net.minecraft.class_1299
import net.minecraft.class_1308
import net.minecraft.class_1792
import net.minecraft.class_1826
import net.minecraft.class_2378
import net.minecraft.class_5132
import net.minecraft.class_7923

/**
 * The mod's NPC entity types (Jesse, Petra), their default attributes and spawn eggs.
 */
object McsEntities {
    /**
     * Declared before JESSE and PETRA because properties of a Kotlin object initialize top to
     * bottom, and registerType reads these configs.
     */
    val JESSE_CONFIG = McsEntityConfig("jesse")
    val PETRA_CONFIG = McsEntityConfig("petra")

    /**
     * Runs on first access to McsEntities, so calling register also builds both types first.
     */
    val JESSE: class_1299<JesseEntity> = registerType(JESSE_CONFIG, ::JesseEntity)
    val PETRA: class_1299<PetraEntity> = registerType(PETRA_CONFIG, ::PetraEntity)

    fun register() {
        registerNpc(JESSE_CONFIG, JESSE, JesseEntity.createJesseAttributes())
        registerNpc(PETRA_CONFIG, PETRA, PetraEntity.createPetraAttributes())
    }

    private fun <T : class_1308> registerType(config: McsEntityConfig, factory: class_1299.class_4049<T>): class_1299<T> =
        class_2378.method_39197(
            class_7923.field_41177,
            config.entityTypeKey,
            class_1299.class_1300.method_5903(factory, config.spawnGroup)
                .method_17687(config.width, config.height)
                .method_5905(config.entityTypeKey)
        )

    private fun registerNpc(config: McsEntityConfig, type: class_1299<out class_1308>, attributes: class_5132.class_5133) {
        FabricDefaultAttributeRegistry.register(type, attributes)
        // The egg item is made for the same type and registered under config.spawnEggKey.
        class_2378.method_39197(class_7923.field_41178, config.spawnEggKey, class_1826(type, class_1792.class_1793().method_63686(config.spawnEggKey)))
    }
}
