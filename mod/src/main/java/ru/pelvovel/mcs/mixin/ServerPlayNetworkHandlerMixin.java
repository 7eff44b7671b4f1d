/*
 * Passes each incoming class_2797 packet's comp_945 value, together with the handler's player
 * field_14140, to ChatTrigger before the handler's own method_12048 code runs.
 */
package ru.pelvovel.mcs.mixin;

import net.minecraft.class_2797;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.pelvovel.mcs.trigger.ChatTrigger;

@Mixin(class_3244.class)
public abstract class ServerPlayNetworkHandlerMixin {
    @Shadow
    public class_3222 field_14140;

    /**
     * Because this runs at HEAD, the trigger also sees packets that the original method may later
     * reject.
     */
    @Inject(method = "method_12048", at = @At("HEAD"))
    private void mcs$onChatMessage(class_2797 packet, CallbackInfo ci) {
        // No player is bound yet when field_14140 is null, so nothing is forwarded.
        if (field_14140 != null) {
            ChatTrigger.INSTANCE.onChatMessage(field_14140, packet.comp_945());
        }
    }
}
