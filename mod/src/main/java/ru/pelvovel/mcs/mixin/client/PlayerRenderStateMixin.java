/*
 * Adds a public UUID field, mcs$playerUuid, to each class_10055 instance through a @Unique mixin
 * member; it starts as null.
 */
package ru.pelvovel.mcs.mixin.client;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
@Mixin(class_10055.class)
public class PlayerRenderStateMixin {
    @Unique
    public UUID mcs$playerUuid;
}
