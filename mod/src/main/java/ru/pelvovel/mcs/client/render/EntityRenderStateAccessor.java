package ru.pelvovel.mcs.client.render;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Gives a render state the UUID of the entity it was filled from
 * (implemented on EntityRenderState by EntityRenderStateMixin).
 */
@Environment(EnvType.CLIENT)
public interface EntityRenderStateAccessor {
    /**
     * Null when no UUID was set; both head renderers then skip per-player animation.
     */
    UUID mcs$getUuid();

    void mcs$setUuid(UUID uuid);
}
