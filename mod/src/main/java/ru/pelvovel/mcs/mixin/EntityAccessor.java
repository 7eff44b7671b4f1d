/*
 * Exposes class_1297's field field_6002 through a generated getter that callers reach by casting
 * an instance to this interface.
 */
package ru.pelvovel.mcs.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1297.class)
public interface EntityAccessor {
    @Accessor("field_6002")
    class_1937 mcs$getWorld();
}
