/*
 * Drives a mob's behaviour on each call to tickMob. It finds the closest player in the mob's own
 * world, then either faces that player and switches to HAPPY, or wanders and resets HAPPY to
 * neutral. The object keeps no state of its own; emotion state lives in TriggerManager, keyed by
 * the mob's UUID.
 */
package ru.pelvovel.mcs.entity

import net.minecraft.class_1308
import net.minecraft.class_3222
import ru.pelvovel.mcs.emotion.EmotionState
import ru.pelvovel.mcs.emotion.EmotionType
import ru.pelvovel.mcs.trigger.TriggerManager

object MannequinAiManager {

    fun initialize() {
    }

    fun tickMob(mob: class_1308) {
        val serverWorld = mob.method_73183()
        // When this lookup returns null, the whole tick is skipped.
        val server = serverWorld.method_8503() ?: return
        val uuid = mob.method_5667()
        
        // 1. Поиск всех игроков в радиусе 10 блоков
        var nearestPlayer: class_3222? = null
        // Distances are squared, so 100.0 means 10 blocks. The strict less-than excludes a player
        // at exactly 10, and each closer player lowers the bound.
        var nearestDistSq = 100.0 // 10 блоков в квадрате

        for (player in server.method_3760().method_14571()) {
            if (player.method_73183() != serverWorld) continue // игрок в другом измерении
            val distSq = player.method_5858(mob)
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq
                nearestPlayer = player
            }
        }

        if (nearestPlayer != null) {
            // 2. Если кто-то рядом — зациклить взгляд
            mob.method_5988().method_6226(nearestPlayer, 30f, 30f)
            mob.method_5942().method_6340() // Стоим на месте и смотрим

            // Смена эмоции на радость
            val currentState = TriggerManager.getState(uuid)
            // Skipping this when already HAPPY avoids re-applying the state on every tick while a
            // player stays near.
            if (currentState.type != EmotionType.HAPPY) {
                TriggerManager.setEmotionState(mob, EmotionState.of(EmotionType.HAPPY, 1.0f, 60))
            }
        } else {
            // 3. Если игроков нет — гулять случайным образом
            if (mob.method_5942().method_6357()) {
                // The offset is value*10-5, so a value of 0.3 puts the target 2 blocks toward
                // negative X.
                val randomX = mob.method_23317() + (mob.method_59922().method_43057() * 10 - 5)
                val randomZ = mob.method_23321() + (mob.method_59922().method_43057() * 10 - 5)
                mob.method_5942().method_6337(randomX, mob.method_23318(), randomZ, 0.6)
            }

            // Игроков рядом нет — возвращаем в норму
            val currentState = TriggerManager.getState(uuid)
            // Only HAPPY is cleared, so other emotions stay when nobody is near.
            if (currentState.type == EmotionType.HAPPY) {
                TriggerManager.setEmotionState(mob, EmotionState.NEUTRAL_STATE)
            }
        }
    }
}
