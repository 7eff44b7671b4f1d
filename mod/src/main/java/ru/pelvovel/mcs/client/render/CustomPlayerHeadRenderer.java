/*
 * Draws a player's head from OBJ character models as a render feature, choosing per player either
 * one character's whole head or a mix of face, hair and hat taken from up to three characters. The
 * constructor loads one ObjHeadRenderer per registered character into a map keyed by id. This
 * instance serves the default id and any id with no loaded renderer. method_4199 looks up the
 * player's customization by UUID and then either hands the frame to one renderer or merges mesh,
 * texture, mouth and bounds maps for renderMeshes. Per-player blink, nod and viseme counters carry
 * over between frames through getAnimState.
 */
package ru.pelvovel.mcs.client.render;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10034;
import net.minecraft.class_11659;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_408;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.pelvovel.mcs.client.customization.ClientCustomizationManager;
import ru.pelvovel.mcs.client.state.ClientEmotionStateManager;
import ru.pelvovel.mcs.client.voice.Viseme;
import ru.pelvovel.mcs.client.voice.VisemeManager;
import ru.pelvovel.mcs.customization.CharacterDefinition;
import ru.pelvovel.mcs.customization.CharacterPartRegistry;
import ru.pelvovel.mcs.customization.PlayerCustomization;
import ru.pelvovel.mcs.emotion.EmotionPreset;

/**
 * Composite renderer — combines face parts (eyes, nose, mouth) from one
 * character and hair/hat from another.
 *
 * <p>Bounds for face parts are taken from the face source.
 * Hair and hat use the part bounds of their own source characters.
 */
@Environment(EnvType.CLIENT)
public class CustomPlayerHeadRenderer<S extends class_10034, M extends class_572<S>> extends ObjHeadRenderer<S, M> {

    private static final Logger LOGGER = LoggerFactory.getLogger("MCS/CustomPlayerHead");

    /**
     * Character id to renderer; filled once by the constructor and only read afterwards.
     */
    private final Map<String, ObjHeadRenderer<S, M>> characterRenderers = new HashMap<>();
    private final class_3883<S, M> rendererContext;
    private final String defaultCharId = "jesse";

    /**
     * Last render key per player UUID, kept only to log when a player's key changes between
     * frames.
     */
    private final Map<UUID, String> lastRenderedCharacter = new HashMap<>();

    /** Face parts that use face_source transforms. */
    private static final Set<String> FACE_PARTS = Set.of(
            "head", "nose", "eyes", "browsLeft", "browsRight",
            "eyelidsUpperLeft", "eyelidsUpperRight", "eyelidsLowerLeft", "eyelidsLowerRight"
    );

    /** Mouth parts — matched by prefix. */
    private static final String MOUTH_PREFIX = "mouth";

    public CustomPlayerHeadRenderer(class_3883<S, M> context) {
        // This instance loads the default character's OBJ itself, so it renders that character
        // directly instead of holding a separate renderer.
        super(context, "models/jesse/jesse.obj", 1.0F, 0.0f, 0.0f, 0.0f);
        this.rendererContext = context;
        // Registered before preloading so the default id resolves to this instance, and the
        // preload loop skips it.
        characterRenderers.put(defaultCharId, this);
        preloadCharacters();
    }

    private void preloadCharacters() {
        for (CharacterDefinition charDef : CharacterPartRegistry.INSTANCE.getAllCharacters()) {
            if (charDef.getId().equals(defaultCharId)) continue;
            // A character whose OBJ fails to load is logged and left out of the map, so later
            // lookups of its id fall back to the default head.
            try {
                ObjHeadRenderer<S, M> renderer = new ObjHeadRenderer<>(rendererContext, charDef.getObjPath(), 1.0F, 0.0f, 0.0f, 0.0f);
                characterRenderers.put(charDef.getId(), renderer);
                LOGGER.info("Pre-loaded character OBJ for '{}'", charDef.getId());
            } catch (Exception e) {
                LOGGER.error("Failed to pre-load character '{}': {}", charDef.getId(), e.getMessage());
            }
        }
        // The count includes this instance under the default id.
        LOGGER.info("CustomPlayerHeadRenderer ready: {} characters loaded", characterRenderers.size());
    }

    private ObjHeadRenderer<S, M> resolveRenderer(String characterId) {
        ObjHeadRenderer<S, M> renderer = characterRenderers.get(characterId);
        // Unknown, empty or failed ids all fall back to this instance, so callers never get null.
        return renderer != null ? renderer : this;
    }

    @Override
    public void method_4199(class_4587 matrices, class_11659 queue, int light, S state, float limbAngle, float limbDistance) {
        // Stays null when the state does not carry a UUID; the player then gets
        // PlayerCustomization.DEFAULT, no animation state and no switch tracking.
        UUID playerUuid = null;
        if (state instanceof EntityRenderStateAccessor accessor) {
            playerUuid = accessor.mcs$getUuid();
        }

        PlayerCustomization custom = PlayerCustomization.DEFAULT;
        if (playerUuid != null) {
            custom = ClientCustomizationManager.INSTANCE.getCustomization(playerUuid);
        }

        if (!custom.isCustomMix()) {
            String targetCharId = custom.getHeadSource();
            ObjHeadRenderer<S, M> targetRenderer = resolveRenderer(targetCharId);

            // When the target is this instance, calling its own method_4199 would re-enter this
            // override and recurse without end, so the superclass rendering is called instead.
            if (targetRenderer == this) {
                super.method_4199(matrices, queue, light, state, limbAngle, limbDistance);
            } else {
                targetRenderer.method_4199(matrices, queue, light, state, limbAngle, limbDistance);
            }
        } else {
            renderComposite(matrices, queue, light, state, limbAngle, limbDistance, playerUuid, custom);
        }
        
        if (playerUuid != null) {
            // The hat source is not part of the key, so changing only the hat is not logged as a
            // switch. Example: face "a" with hair "b" gives "custom:a+b".
            String key = custom.isCustomMix() 
                ? "custom:" + custom.getHeadSource() + "+" + custom.getHairSource() 
                : custom.getHeadSource();
                
            // put returns the previous key, so the first frame for a player logs nothing.
            String prev = lastRenderedCharacter.put(playerUuid, key);
            if (prev != null && !prev.equals(key)) {
                LOGGER.info("Player {} switched to '{}'", playerUuid, key);
            }
        }
    }

    /**
     * Renders a composite head: face from {@code face_source},
     * hair/hat from {@code hair_source}/{@code hat_source}.
     *
     * <p>Hair and hat parts use the bounds of their own source character,
     * overriding the face source's bounds for those parts.
     */
    private void renderComposite(class_4587 matrices, class_11659 queue, int light,
                                 S state, float limbAngle, float limbDistance,
                                 UUID playerUuid, PlayerCustomization custom) {
        ObjHeadRenderer<S, M> faceRenderer = resolveRenderer(custom.getHeadSource());
        ObjHeadRenderer<S, M> hairRenderer = resolveRenderer(custom.getHairSource());
        // An empty hat source means no hat at all, not a fallback to the default character's hat.
        ObjHeadRenderer<S, M> hatRenderer = custom.getHatSource().isEmpty() ? null
                : resolveRenderer(custom.getHatSource());

        class_630 vanillaHead = this.method_17165().field_3398;
        class_630 hat = this.method_17165().field_3394;

        // With head rendering off, the vanilla head and hat parts are made visible again and no
        // OBJ parts are drawn.
        if (!renderHead) {
            vanillaHead.field_3665 = true;
            hat.field_3665 = true;
            return;
        }
        vanillaHead.field_3665 = false;
        hat.field_3665 = false;

        EmotionPreset preset = null;
        String activeMouth = "mouthDefault";
        boolean isBlinking = false;
        int currentBlinkTimer = 0;

        Set<String> faceMouths = faceRenderer.getMouthVariants();

        if (playerUuid != null) {
            PlayerAnimState anim = getAnimState(playerUuid);
            // Converts nanoseconds into 50 ms steps. Example: 1,000,000,000 ns gives 20.
            anim.lastSeenTick = System.nanoTime() / 50_000_000L;

            preset = ClientEmotionStateManager.INSTANCE.getInterpolatedPreset(playerUuid, 0.0f);
            activeMouth = preset.getMouthShape().getObjMeshName();

            // A blink starts with chance 1 in BLINK_INTERVAL per frame and then counts down one
            // per frame. A blink starting at BLINK_DURATION = 3 reports timers 3, 2, 1, 0 and so
            // lasts four frames.
            if (anim.blinkTimer <= 0) {
                if (ThreadLocalRandom.current().nextInt(BLINK_INTERVAL) == 0) {
                    anim.blinkTimer = BLINK_DURATION;
                    isBlinking = true;
                    currentBlinkTimer = BLINK_DURATION;
                }
            } else {
                anim.blinkTimer--;
                isBlinking = true;
                currentBlinkTimer = anim.blinkTimer;
            }

            float currentPitch = state.field_53448;
            
            boolean isChatting = false;
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null && mc.field_1724.method_5667().equals(playerUuid)) {
                if (mc.field_1755 instanceof class_408) {
                    isChatting = true;
                }
            }

            // A pitch jump larger than NOD_PITCH_THRESHOLD since the last frame counts as a nod
            // and keeps the mouth moving for NOD_LINGER_FRAMES frames. The first frame only
            // records the pitch.
            if (anim.hasPrevPitch && Math.abs(currentPitch - anim.lastPitch) > NOD_PITCH_THRESHOLD) {
                anim.nodCooldown = NOD_LINGER_FRAMES;
            }
            anim.lastPitch = currentPitch;
            anim.hasPrevPitch = true;

            // When there is no nod and no open chat, the viseme state resets, so the next talking
            // burst starts at index 0 with a full hold period.
            if (anim.nodCooldown <= 0 && !isChatting) {
                anim.visemeHoldCounter = 0;
                anim.currentVisemeIndex = 0;
            } else {
                // Each viseme is held for VISEME_HOLD_FRAMES frames before another is picked at
                // random, which may repeat the same one.
                anim.visemeHoldCounter++;
                if (anim.visemeHoldCounter >= VISEME_HOLD_FRAMES) {
                    anim.visemeHoldCounter = 0;
                    anim.currentVisemeIndex = ThreadLocalRandom.current().nextInt(TALKING_VISEMES.length);
                }
                
                String viseme = TALKING_VISEMES[anim.currentVisemeIndex];
                // Make sure the face model actually has this mouth shape!
                if (faceMouths.contains(viseme)) {
                    activeMouth = viseme;
                }
                
                // The cooldown only counts down here, so it never goes below zero. Open chat keeps
                // the mouth moving even once it reaches zero.
                if (anim.nodCooldown > 0) anim.nodCooldown--;
            }
            
            // Reactive VoIP Lip-Sync (overrides fake chat/emotions)
            Viseme voiceViseme = VisemeManager.getRemoteViseme(playerUuid);
            // A voice viseme replaces the emotion or chat mouth only when the face model has a
            // mesh with that name.
            if (voiceViseme != Viseme.CLOSED) {
                String voiceMouth = voiceViseme.getMeshName();
                if (faceMouths.contains(voiceMouth)) {
                    activeMouth = voiceMouth;
                }
            }
        }

        Map<String, List<ObjHeadRenderer.BakedGroup>> mergedMeshes = new HashMap<>();
        Map<String, class_2960> mergedTextures = new HashMap<>();
        Set<String> mergedMouths = new HashSet<>();
        Map<String, PartBounds> mergedBounds = new HashMap<>();

        Map<String, List<ObjHeadRenderer.BakedGroup>> faceMeshes = faceRenderer.getSubMeshes();
        for (Map.Entry<String, List<ObjHeadRenderer.BakedGroup>> entry : faceMeshes.entrySet()) {
            String key = entry.getKey();
            // Only face and mouth sub-meshes come from the face source. Its own hair and hat are
            // dropped, so a hair source without a "hair" mesh leaves the head with no hair.
            if (FACE_PARTS.contains(key) || key.startsWith(MOUTH_PREFIX)) {
                mergedMeshes.put(key, entry.getValue());
            }
        }
        // Textures are merged in the order face, hair, hat. A later putAll replaces any material
        // name already present, so the hat's textures win on a clash.
        mergedTextures.putAll(faceRenderer.getMaterialTextures());
        mergedMouths.addAll(faceMouths);
        // The face source's full bounds map is the base, and only the "hair" and "hat" entries are
        // replaced below.
        mergedBounds.putAll(faceRenderer.getPartBoundsMap());

        Map<String, List<ObjHeadRenderer.BakedGroup>> hairMeshes = hairRenderer.getSubMeshes();
        if (hairMeshes.containsKey("hair")) {
            mergedMeshes.put("hair", hairMeshes.get("hair"));
            mergedTextures.putAll(hairRenderer.getMaterialTextures());

            if (hairRenderer.getPartBoundsMap().containsKey("hair")) {
                mergedBounds.put("hair", hairRenderer.getPartBoundsMap().get("hair"));
            }
        }

        if (hatRenderer != null) {
            Map<String, List<ObjHeadRenderer.BakedGroup>> hatMeshes = hatRenderer.getSubMeshes();
            if (hatMeshes.containsKey("hat")) {
                mergedMeshes.put("hat", hatMeshes.get("hat"));
                mergedTextures.putAll(hatRenderer.getMaterialTextures());

                if (hatRenderer.getPartBoundsMap().containsKey("hat")) {
                    mergedBounds.put("hat", hatRenderer.getPartBoundsMap().get("hat"));
                }
            }
        }

        // Returns without drawing when no source gave any usable part. The vanilla head and hat
        // stay hidden in that case.
        if (mergedMeshes.isEmpty()) {
            return;
        }

        matrices.method_22903();
        // Everything drawn between here and method_22909 uses the vanilla head part's pose and a
        // factor of 1/16 on each axis.
        vanillaHead.method_22703(matrices);
        matrices.method_22905(1.0f / 16.0f, 1.0f / 16.0f, 1.0f / 16.0f);

        int overlay = class_4608.method_23625(class_4608.method_23210(0.0f),
                class_4608.method_23212(state.field_53460));

        renderMeshes(matrices, queue, state, light, overlay,
                mergedMeshes, mergedTextures, mergedMouths, mergedBounds,
                activeMouth, isBlinking, currentBlinkTimer, playerUuid, preset);

        matrices.method_22909();
    }
}
