/*
 * Forwards damage that a server-side player actually took to the DamageTrigger singleton, running
 * after class_1657's method_64397 has returned.
 */
package ru.pelvovel.mcs.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.pelvovel.mcs.trigger.DamageTrigger;

@Mixin(class_1657.class)
public abstract class PlayerDamageMixin {

    @Inject(method = "method_64397", at = @At("RETURN"))
    private void mcs$onPlayerDamage(class_3218 world, class_1282 source, float amount, 
                                    CallbackInfoReturnable<Boolean> cir) {
        // All three checks must pass. A call that returned false, or one with amount 0 (or
        // negative), is ignored. So is any instance that is not a class_3222, such as a
        // client-side player.
        if (cir.getReturnValue() && amount > 0 && (Object) this instanceof class_3222 serverPlayer) {
            DamageTrigger trigger = DamageTrigger.Companion.getInstance();
            // getInstance can return null, for example before a trigger has been set, and in that
            // case the damage event is simply dropped.
            if (trigger != null) {
                trigger.onDamage(serverPlayer, amount);
            }
        }
    }
}
