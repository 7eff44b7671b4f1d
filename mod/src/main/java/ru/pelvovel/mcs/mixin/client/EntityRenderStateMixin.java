/*
 * Adds a UUID slot to every class_10017 and implements EntityRenderStateAccessor, so other code
 * can set and read that slot by casting a state to the interface. EntityRendererMixin writes it
 * while filling the state and reads it back when drawing chat text.
 */
package ru.pelvovel.mcs.mixin.client;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import ru.pelvovel.mcs.client.render.EntityRenderStateAccessor;

@Environment(EnvType.CLIENT)
@Mixin(class_10017.class)
public abstract class EntityRenderStateMixin implements EntityRenderStateAccessor {
    @Unique
    private UUID mcs$uuid;

    @Override
    public UUID mcs$getUuid() {
        return mcs$uuid;
    }

    @Override
    public void mcs$setUuid(UUID uuid) {
        this.mcs$uuid = uuid;
    }
}
