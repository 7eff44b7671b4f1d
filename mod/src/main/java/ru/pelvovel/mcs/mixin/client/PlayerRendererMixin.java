/*
 * Adds the custom head renderer as a feature of the player renderer and hides the vanilla head and
 * hat parts on every state update. The feature is created once per renderer instance at the end of
 * its constructor, with the renderer itself passed as the feature's context.
 */
package ru.pelvovel.mcs.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.pelvovel.mcs.client.render.CustomPlayerHeadRenderer;

/**
 * Minimal mixin: adds {@link CustomPlayerHeadRenderer} as a render feature
 * on the player entity renderer and hides the vanilla head and hat parts.
 * All rendering logic lives in the feature class.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerRendererMixin extends class_922<class_742, class_10055, class_591> {

    public PlayerRendererMixin(class_5617.class_5618 ctx, class_591 model, float shadowRadius) {
        super(ctx, model, shadowRadius);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void mcs$addHeadFeature(class_5617.class_5618 ctx, boolean slim, CallbackInfo ci) {
        // Runs at the end of the constructor, so the renderer is fully set up before it is passed
        // as the feature's context.
        this.method_4046(new CustomPlayerHeadRenderer<>(this));
    }

    @Inject(method = "method_62604", at = @At("TAIL"))
    private void mcs$hideHead(class_11890 player, class_10055 state, float tickDelta, CallbackInfo ci) {
        // Injected at the end of method_62604, so these false values remain after that method's
        // own work; the custom feature then draws the head instead.
        this.method_4038().field_3398.field_3665 = false;
        this.method_4038().field_3394.field_3665 = false;
    }

    protected float method_55831(class_10017 renderState) {
        // Casts the incoming state to class_10042 and passes it to method_55832, so a state of any
        // other type fails here.
        return super.method_55832((class_10042) renderState);
    }
}
