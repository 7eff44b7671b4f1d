/*
 * Draws a chat message above any entity that has a state in ClientChatStateManager. At the head of
 * method_62354, the entity's UUID is copied into the render state through
 * EntityRenderStateAccessor. At the tail of method_3936, that UUID is read back to look up the
 * message. This order matters because method_3936 receives only the state and not the entity, so
 * without the earlier copy the lookup has no key and nothing is drawn.
 */
package ru.pelvovel.mcs.mixin.client;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.pelvovel.mcs.client.render.EntityRenderStateAccessor;
import ru.pelvovel.mcs.client.state.ClientChatStateManager;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class EntityRendererMixin {
    @Inject(method = "method_62354", at = @At("HEAD"))
    private void mcs$storeUuidInState(class_1297 entity, class_10017 state, float tickDelta, CallbackInfo ci) {
        // States whose class does not implement the accessor are skipped, and their UUID slot is
        // left as it was.
        if (state instanceof EntityRenderStateAccessor accessor) {
            accessor.mcs$setUuid(entity.method_5667());
        }
    }

    @Inject(method = "method_3936", at = @At("TAIL"))
    private void mcs$renderChatBubble(class_10017 state, class_4587 matrices, class_11659 queue,
                                      class_12075 cameraState, CallbackInfo ci) {
        if (!(state instanceof EntityRenderStateAccessor accessor)) return;

        UUID uuid = accessor.mcs$getUuid();
        // The UUID is null for a state that never passed through method_62354.
        if (uuid == null) return;

        ClientChatStateManager.ChatState chat = ClientChatStateManager.INSTANCE.getState(uuid);
        // A null result means this entity has no chat state to show.
        if (chat == null) return;

        class_310 mc = class_310.method_1551();
        class_327 textRenderer = mc.field_1772;
        if (textRenderer == null) return;

        // Every path past this push reaches the matching pop below, so the translation, rotations
        // and scale never leak into later rendering.
        matrices.method_22903();

        // If field_53338 is null, the offset starts at 0. Otherwise, a field_1351 of 1.8 gives a
        // translation of 2.4.
        float headY = state.field_53338 != null ? (float) state.field_53338.field_1351 : 0f;
        matrices.method_46416(0f, headY + 0.6f, 0f);

        class_4184 camera = mc.field_1773.method_19418();
        // These two rotations use the camera's angles, so the text's orientation follows the
        // camera.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - camera.method_19330()));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(camera.method_19329()));

        float scale = 0.025f;
        matrices.method_22905(-scale, -scale, scale);

        String text = chat.message;
        float textWidth = textRenderer.method_1727(text);
        // Starting at half the width to the left centres the line, so a 40-unit line runs from -20
        // to 20.
        float x = -textWidth / 2f;

        Matrix4f posMatrix = matrices.method_23760().method_23761();
        class_4597.class_4598 immediate = mc.method_22940().method_23000();
        textRenderer.method_27521(text, x, 0.0F, 0xFFFFFFFF, false, posMatrix, immediate,
                class_327.class_6415.field_33993, 0xAA000000, 15728880);

        matrices.method_22909();
    }
}
