/*
 * After every class_1308 constructor finishes, adds two class_1400 goals to the shadowed
 * field_6185, but only when the instance is also a class_1588. The goals point at JesseEntity and
 * PetraEntity, which are looked up by name at run time. Both lookups happen before either goal is
 * added, so if either class is missing the exception is swallowed and the mob gets neither goal.
 */
package ru.pelvovel.mcs.mixin;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1355;
import net.minecraft.class_1400;
import net.minecraft.class_1588;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class HostileTargetMcsMixin {
    /**
     * Shadow binds to the target's existing field_6185; no new field is created.
     */
    @Shadow
    protected class_1355 field_6185;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void mcs$addMcsTargets(CallbackInfo ci) {
        // The cast to Object is needed because this mixin type is unrelated to class_1588 at
        // compile time.
        if ((Object) this instanceof class_1588 self) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends class_1309> jesseClass = (Class<? extends class_1309>) Class.forName("ru.pelvovel.mcs.entity.JesseEntity");
                @SuppressWarnings("unchecked")
                Class<? extends class_1309> petraClass = (Class<? extends class_1309>) Class.forName("ru.pelvovel.mcs.entity.PetraEntity");

                // Both goals are registered with the same first argument 4.
                this.field_6185.method_6277(4, new class_1400(self, jesseClass, true));
                this.field_6185.method_6277(4, new class_1400(self, petraClass, true));
            } catch (ClassNotFoundException ignored) {
            }
        }
    }
}
