/*
 * Records each chat message the client handles under its sender's id in ClientChatStateManager,
 * before class_7594's method_45748 runs. The message is reduced to a plain string first, and
 * EntityRendererMixin later reads this state to draw the text above the sender.
 */
package ru.pelvovel.mcs.mixin.client;

import com.mojang.authlib.GameProfile;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2556;
import net.minecraft.class_7471;
import net.minecraft.class_7594;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.pelvovel.mcs.client.state.ClientChatStateManager;

@Environment(EnvType.CLIENT)
@Mixin(class_7594.class)
public abstract class MessageHandlerMixin {
    @Inject(method = "method_45748", at = @At("HEAD"))
    private void mcs$onChatMessage(class_7471 message, GameProfile sender, class_2556.class_7602 params, CallbackInfo ci) {
        // Messages without a sender, or whose sender has no id, are not recorded.
        if (sender != null && sender.id() != null) {
            String text = message.method_46291().getString();
            ClientChatStateManager.INSTANCE.onMessageSent(sender.id(), text);
        }
    }
}
