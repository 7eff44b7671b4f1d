/*
 * Runs after class_1308's method_5773 and passes mobs that pass both checks to the shared
 * MannequinAiManager instance.
 */
package ru.pelvovel.mcs.mixin;

import net.minecraft.class_1308;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.pelvovel.mcs.entity.MannequinAiManager;

@Mixin(class_1308.class)
public abstract class MobEntityMixin {
    /**
     * RETURN injects the hook at each return point of the target, so it runs after that method's
     * own logic.
     */
    @Inject(method = "method_5773", at = @At("RETURN"))
    private void mcs$onTick(CallbackInfo ci) {
        // The mixin's code runs as the mob itself; casting through Object lets this mixin class be
        // treated as class_1308.
        class_1308 self = (class_1308) (Object) this;
        // Stops unless method_8608 on method_73183's result is false and method_16914 is true.
        if (self.method_73183().method_8608() || !self.method_16914()) return;
        // Only mobs custom-named "Манекен" are driven by the mannequin AI
        if (!"\u041c\u0430\u043d\u0435\u043a\u0435\u043d".equalsIgnoreCase(
                self.method_5477().getString())) return;
        // The name comparison above ignores case, so any casing of the name reaches the manager.
        MannequinAiManager.INSTANCE.tickMob(self);
    }
}
