/*
 * Loads an OBJ head model once in the constructor, recentres and rescales it into an 8-unit model
 * space, turns each triangle into a four-vertex quad, and groups the results by part name, with
 * per-part bounding boxes and per-material texture ids. On each render call the layer hides the
 * model's own head and hat parts and advances a per-player animation record keyed by UUID,
 * covering the blink timer, pitch-driven nod, talking visemes and eye tracking. It picks one mouth
 * from the emotion preset, the talking visemes and the remote voice viseme, each later source
 * overriding the earlier. renderMeshes then transforms parts around their bounds and submits every
 * baked group with its texture. Player records not rendered for more than CLEANUP_INTERVAL
 * approximate ticks are pruned.
 */
package ru.pelvovel.mcs.client.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10034;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.pelvovel.mcs.client.state.ClientEmotionStateManager;
import ru.pelvovel.mcs.emotion.EmotionPreset;

/**
 * Renders a player head using a multi-material OBJ model.
 * Supports any number of sub-meshes (by usemtl group).
 * <p>
 * Naming convention (part name = OBJ usemtl name):
 * <ul>
 * <li><b>Static:</b> head, hair, hat — rendered every frame as-is</li>
 * <li><b>Animated:</b> eyes, browsLeft, browsRight, eyelidsUpperLeft, eyelidsUpperRight,
 *     eyelidsLowerLeft, eyelidsLowerRight —
 *     get rotation/translation/scale transforms based on emotion state</li>
 * <li><b>Mouth:</b> any part whose name starts with "mouth" — only one variant
 *     visible at a time, selected by EmotionPreset.getMouthShape()</li>
 * </ul>
 */

/**
 * Renders a player head using a multi-material OBJ model.
 * * <p><b>Performance strategy:</b>
 * <ul>
 * <li><b>Bake-once:</b> Triangles are converted to quads at load time.</li>
 * <li><b>Dynamic states:</b> Each player has their own {@link PlayerAnimState}
 * to track blinking and nodding independently.</li>
 * <li><b>GC Optimization:</b> Class field for quaternion reuse.</li>
 * <li><b>Memory Cleanup:</b> Automatic removal of states for players not seen recently.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class ObjHeadRenderer<S extends class_10034, M extends class_572<S>> extends class_3887<S, M> {

    /**
     * Logs load-time counts and the material-to-texture mapping.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("MCS/ObjHeadRenderer");
    /**
     * renderMeshes uses this texture id for any material that has no entry in materialTextures.
     */
    private static final class_2960 FALLBACK_TEXTURE = class_2960.method_60655("minecraft", "textures/misc/white.png");

    /**
     * One OBJ material group after baking. Each flat array holds quadCount * 4 vertices, and the
     * positions were already moved into model space by transformVertices.
     */
    @Environment(EnvType.CLIENT)
    protected static class BakedGroup {
        final String materialName;
        final float[] positions; // x,y,z per vertex (4 vertices per quad)
        final float[] texCoords; // u,v per vertex
        final float[] normals;   // nx,ny,nz per vertex
        /**
         * Equals the source triangle count, because bakeToQuads turns each triangle into one quad.
         */
        final int quadCount;     // total quads

        BakedGroup(String materialName, float[] positions, float[] texCoords, float[] normals, int quadCount) {
            this.materialName = materialName;
            this.positions = positions;
            this.texCoords = texCoords;
            this.normals = normals;
            this.quadCount = quadCount;
        }
    }

    /**
     * Axis-aligned box of a part's baked positions. Brow and eyelid transforms use it as their
     * pivot.
     */
    @Environment(EnvType.CLIENT)
    protected static class PartBounds {
        /**
         * Starts inverted so the first point sets both min and max. A part with no vertices keeps
         * these extremes.
         */
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

        float centerY() { return (minY + maxY) / 2f; }
        float centerX() { return (minX + maxX) / 2f; }
    }

    /**
     * Maps a part short name to its baked groups. Several OBJ groups with the same short name
     * append to one list.
     */
    private final Map<String, List<BakedGroup>> subMeshes = new HashMap<>();
    /**
     * Keyed by full material name, not by part name. It is filled only for materials whose texture
     * file was found.
     */
    private final Map<String, class_2960> materialTextures = new HashMap<>();
    /**
     * Every part name that starts with "mouth". renderMeshes draws at most one of them per call.
     */
    private final Set<String> mouthVariants = new HashSet<>();
    /**
     * Bounds per part name, computed after the transform, so they share the units that the render
     * transforms use.
     */
    private final Map<String, PartBounds> partBoundsMap = new HashMap<>();

    /**
     * These accessors return the live collections, so callers see, and can change, the loaded
     * data.
     */
    protected Map<String, List<BakedGroup>> getSubMeshes() { return subMeshes; }
    protected Map<String, class_2960> getMaterialTextures() { return materialTextures; }
    protected Set<String> getMouthVariants() { return mouthVariants; }
    protected Map<String, PartBounds> getPartBoundsMap() { return partBoundsMap; }

    /**
     * Used only for the load-time count log. Parts that are in neither set and are not mouths are
     * drawn untransformed, just like these.
     */
    private static final Set<String> STATIC_PARTS = Set.of("head", "hair", "hat");
    /**
     * Each of these parts gets its own pushed matrix and a transform chosen by name in
     * renderMeshes.
     */
    private static final Set<String> ANIMATED_PARTS = Set.of(
            "eyes", "browsLeft", "browsRight",
            "eyelidsUpperLeft", "eyelidsUpperRight",
            "eyelidsLowerLeft", "eyelidsLowerRight"
    );

    // --- Global OBJ math modifiers ---
    public static boolean renderHead = true;
    public static float pivotY = 2.0f;
    public static float pivotZ = 0.15f;

    /**
     * Shared by all instances. rotationZ overwrites it on every use, so only the rotation call
     * that follows reads its value.
     */
    private static final org.joml.Quaternionf TEMP_QUAT = new org.joml.Quaternionf();

    // --- Per-player state tracking ---
    private final Map<UUID, PlayerAnimState> animStates = new HashMap<>();
    /**
     * Approximate tick of the last prune. Pruning is skipped until CLEANUP_INTERVAL ticks have
     * passed since this tick.
     */
    private long lastCleanupTick = 0;
    /**
     * Also the age beyond which a player's record is dropped.
     */
    private static final long CLEANUP_INTERVAL = 200; // ticks (10 seconds)

    /**
     * Mutable animation record for one player UUID. getAnimState creates it lazily, and it is
     * updated once per render call for that player.
     */
    @Environment(EnvType.CLIENT)
    protected static class PlayerAnimState {
        /**
         * Frames left in the current blink. Zero or below means no blink is running.
         */
        int blinkTimer = 0;
        float lastPitch = 0;
        /**
         * Stays false until the first frame, so the first pitch sample cannot trigger a nod.
         */
        boolean hasPrevPitch = false;
        /**
         * Frames left during which talking visemes keep cycling after a pitch jump.
         */
        int nodCooldown = 0;
        int visemeHoldCounter = 0;
        int currentVisemeIndex = 0;

        /**
         * Eye-look target, recomputed every EYE_TRACK_UPDATE_TICKS eye renders. Each component
         * lies between -0.5 and 0.5.
         */
        float cachedTrackX = 0f;
        float cachedTrackY = 0f;
        /**
         * The smoothed value actually applied, eased toward the cached target each frame.
         */
        float displayTrackX = 0f;
        float displayTrackY = 0f;
        int eyeTrackUpdateCounter = 0;

        /**
         * Approximate tick derived from System.nanoTime, not a game tick.
         */
        long lastSeenTick = 0;
    }

    /**
     * Inverse chance of starting a blink: while idle, each frame rolls a 1 in 600 chance.
     */
    protected static final int BLINK_INTERVAL = 600;
    /**
     * Blink length in rendered frames, counted down from this value to zero.
     */
    protected static final int BLINK_DURATION = 50;
    /**
     * Pitch change in degrees between two consecutive frames that counts as a nod.
     */
    protected static final float NOD_PITCH_THRESHOLD = 3.0f;
    protected static final int NOD_LINGER_FRAMES = 8;

    /**
     * Mouth part names cycled while talking. If a name is missing from mouthVariants, it is
     * skipped and the previously chosen mouth stays.
     */
    protected static final String[] TALKING_VISEMES = {
            "mouthAA", "mouthO", "mouthEE", "mouthAH", "mouthI", "mouthU"
    };
    /**
     * Frames one viseme is held before a new random one is drawn.
     */
    protected static final int VISEME_HOLD_FRAMES = 16;
    /**
     * Number of eye renders between nearest-entity searches.
     */
    protected static final int EYE_TRACK_UPDATE_TICKS = 5;
    /**
     * Search radius in blocks. It is compared squared, which avoids a square root per entity.
     */
    protected static final float EYE_TRACK_RANGE = 5.0f;
    protected static final float EYE_TRACK_RANGE_SQ = EYE_TRACK_RANGE * EYE_TRACK_RANGE;
    /**
     * Fraction of the remaining gap closed each frame. Easing from 0 toward a target of 0.5 gives
     * 0.15, then 0.255, then 0.3285.
     */
    protected static final float EYE_TRACK_LERP_SPEED = 0.3f;

    /**
     * Multiplied into the 1/16 factor in method_4199. The offsets below are applied after that
     * scale, so they are in model units.
     */
    private final float customScale;
    private final float customOffsetX;
    private final float customOffsetY;
    private final float customOffsetZ;

    public ObjHeadRenderer(class_3883<S, M> context, String objPath, float customScale, float customOffsetX, float customOffsetY, float customOffsetZ) {
        super(context);

        this.customScale = customScale;
        this.customOffsetX = customOffsetX;
        this.customOffsetY = customOffsetY;
        this.customOffsetZ = customOffsetZ;

        MeshData loaded = ObjLoader.load("mcs", objPath);
        LOGGER.info("OBJ head loaded: {} groups, {} total vertices", loaded.groups.size(), loaded.totalVertexCount);

        // The head box sets the centre and scale. The global box is used only as a fallback.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        float globalMinX = Float.MAX_VALUE, globalMinY = Float.MAX_VALUE, globalMinZ = Float.MAX_VALUE;
        float globalMaxX = -Float.MAX_VALUE, globalMaxY = -Float.MAX_VALUE, globalMaxZ = -Float.MAX_VALUE;

        MeshData.MaterialGroup headGroup = null;

        for (MeshData.MaterialGroup group : loaded.groups) {
            for (int i = 0; i < group.vertexCount; i++) {
                int pi = i * 3;
                globalMinX = Math.min(globalMinX, group.positions[pi]);
                globalMaxX = Math.max(globalMaxX, group.positions[pi]);
                globalMinY = Math.min(globalMinY, group.positions[pi + 1]);
                globalMaxY = Math.max(globalMaxY, group.positions[pi + 1]);
                globalMinZ = Math.min(globalMinZ, group.positions[pi + 2]);
                globalMaxZ = Math.max(globalMaxZ, group.positions[pi + 2]);
            }
        }

        // Takes the first group whose short name equals "head", ignoring case. Any later match is
        // ignored.
        for (MeshData.MaterialGroup group : loaded.groups) {
            if ("head".equalsIgnoreCase(group.shortName)) {
                headGroup = group;
                break;
            }
        }

        if (headGroup != null) {
            for (int i = 0; i < headGroup.vertexCount; i++) {
                int pi = i * 3;
                minX = Math.min(minX, headGroup.positions[pi]);
                maxX = Math.max(maxX, headGroup.positions[pi]);
                minY = Math.min(minY, headGroup.positions[pi + 1]);
                maxY = Math.max(maxY, headGroup.positions[pi + 1]);
                minZ = Math.min(minZ, headGroup.positions[pi + 2]);
                maxZ = Math.max(maxZ, headGroup.positions[pi + 2]);
            }
        } else {
            // Without a head group the whole model's box is used, so parts such as hair then shift
            // the centring.
            minX = globalMinX; maxX = globalMaxX;
            minY = globalMinY; maxY = globalMaxY;
            minZ = globalMinZ; maxZ = globalMaxZ;
        }

        float cx = (minX + maxX) / 2f;
        // The Y sum is divided by 1.98 rather than 2. For example, minY 0 and maxY 16 give cy of
        // about 8.08 instead of 8.
        float cy = (minY + maxY) / 1.98f;
        float cz = (minZ + maxZ) / 2f;
        float maxDim = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
        // The largest box side maps to 8 units, so a head 2 units across gives scale 4. For a
        // degenerate or empty box the side is at most 0.001, and the scale stays 1.
        float scale = maxDim > 0.001f ? 8f / maxDim : 1f;

        // transformVertices rewrites the group's arrays in place. It must run before bakeToQuads,
        // which copies the already-moved positions.
        for (MeshData.MaterialGroup group : loaded.groups) {
            transformVertices(group, cx, cy, cz, scale);
            String shortName = group.shortName;

            BakedGroup baked = bakeToQuads(group);
            subMeshes.computeIfAbsent(shortName, k -> new ArrayList<>()).add(baked);

            // Every mouth-prefixed name becomes a variant. The match here is case-sensitive,
            // unlike the head lookup.
            if (shortName.startsWith("mouth")) {
                mouthVariants.add(shortName);
            }
        }

        // Bounds come from the baked quads, so each triangle's third vertex is counted twice. This
        // does not change any min or max.
        for (Map.Entry<String, List<BakedGroup>> entry : subMeshes.entrySet()) {
            PartBounds b = new PartBounds();
            for (BakedGroup g : entry.getValue()) {
                int totalVerts = g.quadCount * 4;
                for (int i = 0; i < totalVerts; i++) {
                    float x = g.positions[i * 3], y = g.positions[i * 3 + 1], z = g.positions[i * 3 + 2];
                    b.minX = Math.min(b.minX, x); b.maxX = Math.max(b.maxX, x);
                    b.minY = Math.min(b.minY, y); b.maxY = Math.max(b.maxY, y);
                    b.minZ = Math.min(b.minZ, z); b.maxZ = Math.max(b.maxZ, z);
                }
            }
            partBoundsMap.put(entry.getKey(), b);
        }

        LOGGER.info("OBJ head: {} static parts, {} animated, {} mouth variants",
                STATIC_PARTS.stream().filter(subMeshes::containsKey).count(),
                ANIMATED_PARTS.stream().filter(subMeshes::containsKey).count(),
                mouthVariants.size());

        // Keeps the path up to and including the last slash. With no slash, lastIndexOf returns -1
        // and no directory is kept.
        String objDir = objPath.substring(0, objPath.lastIndexOf('/') + 1);
        java.util.Map<String, String> mtlTextures = new java.util.HashMap<>();

        for (MeshData.MaterialGroup group : loaded.groups) {
            if (group.textureFile != null) {
                // Drops any directory from the MTL texture path, so the texture is looked up next
                // to the OBJ.
                String texName = group.textureFile.substring(group.textureFile.lastIndexOf('/') + 1);
                // When several groups share a material, the last one with a texture file wins.
                mtlTextures.put(group.materialName, texName);
            }
        }

        for (MeshData.MaterialGroup group : loaded.groups) {
            // Skips a material that is already resolved, so each material is mapped and logged
            // once.
            if (materialTextures.containsKey(group.materialName)) continue;
            String texFile = mtlTextures.get(group.materialName);
            if (texFile != null) {
                // The whole path is lowercased. For example, OBJ path models/head.obj with texture
                // maps/Skin.PNG gives mcs:models/skin.png.
                String texPath = (objDir + texFile).toLowerCase();
                class_2960 texId = class_2960.method_60655("mcs", texPath);
                materialTextures.put(group.materialName, texId);
                LOGGER.info("Material '{}' -> texture: {}", group.materialName, texId);
            } else {
                // These materials fall back to FALLBACK_TEXTURE when drawn.
                LOGGER.warn("No texture for material '{}'", group.materialName);
            }
        }
    }

    /**
     * Copies vertices 0, 1 and 2 of each triangle and repeats vertex 2 as the fourth, so triangle
     * A,B,C becomes the degenerate quad A,B,C,C.
     */
    private BakedGroup bakeToQuads(MeshData.MaterialGroup src) {
        // Integer division drops a trailing one or two vertices when vertexCount is not a multiple
        // of 3.
        int triCount = src.vertexCount / 3;
        int quadVertCount = triCount * 4;
        float[] pos = new float[quadVertCount * 3];
        float[] tex = new float[quadVertCount * 2];
        float[] nrm = new float[quadVertCount * 3];

        for (int tri = 0; tri < triCount; tri++) {
            int srcBase = tri * 3;
            int dstBase = tri * 4;
            for (int v = 0; v < 4; v++) {
                // For v = 3 the index is clamped to 2.
                int srcIdx = srcBase + Math.min(v, 2);
                int dstIdx = dstBase + v;
                int sp = srcIdx * 3, dp = dstIdx * 3;
                pos[dp] = src.positions[sp]; pos[dp + 1] = src.positions[sp + 1]; pos[dp + 2] = src.positions[sp + 2];
                int st = srcIdx * 2, dt = dstIdx * 2;
                tex[dt] = src.texCoords[st]; tex[dt + 1] = src.texCoords[st + 1];
                int sn = srcIdx * 3, dn = dstIdx * 3;
                nrm[dn] = src.normals[sn]; nrm[dn + 1] = src.normals[sn + 1]; nrm[dn + 2] = src.normals[sn + 2];
            }
        }
        return new BakedGroup(src.materialName, pos, tex, nrm, triCount);
    }

    /**
     * Centres on cx, cy and cz, scales uniformly, then flips Y and Z. Normals get the same sign
     * flips without scaling, so their length is kept.
     */
    private void transformVertices(MeshData.MaterialGroup group, float cx, float cy, float cz, float scale) {
        for (int i = 0; i < group.vertexCount; i++) {
            int pi = i * 3;
            float x = (group.positions[pi] - cx) * scale;
            float y = (group.positions[pi + 1] - cy) * scale;
            float z = (group.positions[pi + 2] - cz) * scale;

            group.positions[pi] = x;
            // Y is negated and moved down by 4, so a centred model spanning -4 to 4 ends up
            // spanning -8 to 0.
            group.positions[pi + 1] = -y - 4.0f;
            group.positions[pi + 2] = -z;
        }

        // Negating Y and Z together is a 180-degree turn about X. Normals therefore stay
        // consistent with the flipped positions, and face winding is unchanged.
        for (int i = 0; i < group.vertexCount; i++) {
            int ni = i * 3;
            group.normals[ni + 1] = -group.normals[ni + 1];
            group.normals[ni + 2] = -group.normals[ni + 2];
        }
    }

    /**
     * Creates a zeroed record the first time a UUID is seen. renderMeshes also calls this, so a
     * record removed by cleanup is simply recreated.
     */
    protected PlayerAnimState getAnimState(UUID uuid) {
        return animStates.computeIfAbsent(uuid, k -> new PlayerAnimState());
    }

    /**
     * Runs at most once per CLEANUP_INTERVAL. It drops records whose lastSeenTick is more than
     * CLEANUP_INTERVAL older than currentTick: at tick 1000, a record last seen at 790 is removed
     * and one seen at 800 is kept.
     */
    private void cleanupStaleStates(long currentTick) {
        if (currentTick - lastCleanupTick < CLEANUP_INTERVAL) return;
        lastCleanupTick = currentTick;

        // Removal goes through the iterator, because removing from the map directly inside the
        // loop would throw ConcurrentModificationException.
        Iterator<Map.Entry<UUID, PlayerAnimState>> it = animStates.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PlayerAnimState> entry = it.next();
            if (currentTick - entry.getValue().lastSeenTick > CLEANUP_INTERVAL) {
                it.remove();
            }
        }
    }

    /**
     * Per-frame entry point. It decides the mouth and blink state, then draws the mesh inside one
     * pushed matrix attached to the model's head part.
     */
    @Override
    public void method_4199(class_4587 matrices, class_11659 queue, int light, S state, float limbAngle, float limbDistance) {
        class_630 head = this.method_17165().field_3398;
        class_630 hat = this.method_17165().field_3394;

        // With renderHead off, the flags on the model's own head and hat are set back to true and
        // nothing else is drawn. They are set false below whenever the OBJ draws.
        if (!renderHead) {
            head.field_3665 = true;
            hat.field_3665 = true;
            return;
        }

        // When no parts are loaded, this returns before touching those flags and leaves them as
        // they were.
        if (subMeshes.isEmpty()) return;

        head.field_3665 = false;
        hat.field_3665 = false;

        // Casts state to the accessor interface, so every render state passed here must implement
        // it.
        UUID playerUuid = ((EntityRenderStateAccessor) state).mcs$getUuid();

        EmotionPreset preset = null;
        // Defaults for a missing UUID: no preset, this mouth name, no blink and no eye tracking.
        String activeMouth = "mouthDefault";

        boolean isBlinking = false;
        int currentBlinkTimer = 0;

        if (playerUuid != null) {
            PlayerAnimState anim = getAnimState(playerUuid);
            // A tick is 50 ms, so dividing nanoTime by 50,000,000 approximates a count of 20 ticks
            // per second.
            anim.lastSeenTick = System.nanoTime() / 50_000_000L; // approx tick
            cleanupStaleStates(anim.lastSeenTick);

            // The partial-tick argument is fixed at 0.
            preset = ClientEmotionStateManager.INSTANCE.getInterpolatedPreset(playerUuid, 0.0f);
            activeMouth = preset.getMouthShape().getObjMeshName();

            // While idle, each frame rolls once, and on success the blink starts at full duration
            // in that same frame. While blinking, the timer counts down. The last blinking frame
            // reports 0, and rolling resumes after it.
            if (anim.blinkTimer <= 0) {
                if (java.util.concurrent.ThreadLocalRandom.current().nextInt(BLINK_INTERVAL) == 0) {
                    anim.blinkTimer = BLINK_DURATION;
                    isBlinking = true;
                    currentBlinkTimer = BLINK_DURATION;
                }
            } else {
                anim.blinkTimer--;
                isBlinking = true;
                currentBlinkTimer = anim.blinkTimer;
            }

            // Reads pitch from the render state. The upper eyelids read the same field.
            float currentPitch = state.field_53448;
            boolean isChatting = false;

            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            // Talking is also triggered when the rendered player is the client's own player and
            // the current screen is a class_408.
            if (mc.field_1724 != null && mc.field_1724.method_5667().equals(playerUuid)) {
                if (mc.field_1755 instanceof net.minecraft.class_408) {
                    isChatting = true;
                }
            }

            // A pitch jump of more than 3 degrees between two frames restarts the 8-frame window.
            // Holding a steady pitch up or down does not.
            if (anim.hasPrevPitch && Math.abs(currentPitch - anim.lastPitch) > NOD_PITCH_THRESHOLD) {
                anim.nodCooldown = NOD_LINGER_FRAMES;
            }
            anim.lastPitch = currentPitch;
            anim.hasPrevPitch = true;

            // The first viseme shown is index 0 (mouthAA). After every 16 frames a random index is
            // drawn. Both counters reset to 0 once talking stops.
            if (anim.nodCooldown > 0 || isChatting) {
                anim.visemeHoldCounter++;
                if (anim.visemeHoldCounter >= VISEME_HOLD_FRAMES) {
                    anim.visemeHoldCounter = 0;
                    anim.currentVisemeIndex = java.util.concurrent.ThreadLocalRandom.current().nextInt(TALKING_VISEMES.length);
                }
                String viseme = TALKING_VISEMES[anim.currentVisemeIndex];
                if (mouthVariants.contains(viseme)) {
                    activeMouth = viseme;
                }
                // Counted down once per frame, so a single nod keeps the visemes cycling for 8
                // frames.
                if (anim.nodCooldown > 0) anim.nodCooldown--;
            } else {
                anim.visemeHoldCounter = 0;
                anim.currentVisemeIndex = 0;
            }

            // 🗣️ VOICE CHAT LIPSYNC OVERRIDE
            ru.pelvovel.mcs.client.voice.Viseme voiceViseme = ru.pelvovel.mcs.client.voice.VisemeManager.getRemoteViseme(playerUuid);

            // A voice viseme other than CLOSED overrides both the preset mouth and the talking
            // mouth, but only if the model has a part with that mesh name.
            if (voiceViseme != ru.pelvovel.mcs.client.voice.Viseme.CLOSED) {
                String voiceMouth = voiceViseme.getMeshName();
                if (mouthVariants.contains(voiceMouth)) {
                    activeMouth = voiceMouth;
                }
            }
        }

        // Everything until the matching pop at the end of this method is drawn in the head part's
        // space.
        matrices.method_22903();
        head.method_22703(matrices);

        // 0.0625 is 1/16, so with customScale 1 the 8-unit model spans 0.5 units.
        matrices.method_22905(0.0625f * customScale, 0.0625f * customScale, 0.0625f * customScale);

        // Applied after the scale, so an X offset of 8 shifts the mesh by one full model width.
        matrices.method_46416(customOffsetX, customOffsetY, customOffsetZ);

        // Packs the overlay from a fixed first value of 0 and a second value taken from
        // state.field_53460.
        int overlay = class_4608.method_23625(class_4608.method_23210(0.0f), class_4608.method_23212(state.field_53460));

        renderMeshes(matrices, queue, state, light, overlay, subMeshes, materialTextures, mouthVariants, partBoundsMap, activeMouth, isBlinking, currentBlinkTimer, playerUuid, preset);

        matrices.method_22909();
    }

    /**
     * Finds the nearest other entity within EYE_TRACK_RANGE and turns its direction into a clamped
     * look offset. Without a world, the target resets to the centre.
     */
    private void updateEyeTrackTarget(PlayerAnimState anim, S state, UUID playerUuid) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1687 == null) {
            anim.cachedTrackX = 0f;
            anim.cachedTrackY = 0f;
            return;
        }

        double px = state.field_53325;
        // The player position plus 1.5 on Y serves as the look origin.
        double py = state.field_53326 + 1.5;
        double pz = state.field_53327;

        // Because the best distance starts at the range squared, only entities strictly closer
        // than 5 blocks can be picked.
        float bestDistSq = EYE_TRACK_RANGE_SQ;
        net.minecraft.class_1297 nearest = null;

        for (net.minecraft.class_1297 e : mc.field_1687.method_18112()) {
            // Skips the player itself by UUID. Every other entity in the world list is a
            // candidate.
            if (e.method_5667().equals(playerUuid)) continue;

            double dx = e.method_23317() - px;
            // The target height is the entity's Y plus that entity's method_5751 value.
            double dy = (e.method_23318() + e.method_5751()) - py;
            double dz = e.method_23321() - pz;
            float distSq = (float)(dx * dx + dy * dy + dz * dz);

            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                nearest = e;
            }
        }

        if (nearest != null) {
            double dx = nearest.method_23317() - px;
            double dy = (nearest.method_23318() + nearest.method_5751()) - py;
            double dz = nearest.method_23321() - pz;

            // The yaw is the sum of two state fields. Combining dx and dz with its cosine and sine
            // gives the sideways component in that rotated frame.
            float yawRad = (float) Math.toRadians(state.field_53446 + state.field_53447);
            float localX = (float)(dx * Math.cos(yawRad) + dz * Math.sin(yawRad));
            float localY = (float)(dy);

            float hDist = (float)Math.sqrt(dx * dx + dz * dz);
            // Divides by the horizontal distance, floored at 0.5 so an entity nearly overhead does
            // not blow up, then clamps to ±0.5. For example, localX 2 at hDist 2 gives 1, clamped
            // to 0.5, while localX 0.2 at hDist 2 gives 0.1.
            anim.cachedTrackX = Math.max(-0.5f, Math.min(0.5f, localX / Math.max(hDist, 0.5f)));
            // Y is negated, so a higher entity gives a negative offset, matching the model's
            // flipped Y axis.
            anim.cachedTrackY = Math.max(-0.5f, Math.min(0.5f, -localY / Math.max(hDist, 0.5f)));
        } else {
            anim.cachedTrackX = 0f;
            anim.cachedTrackY = 0f;
        }
    }

    /**
     * Draws every part in map order. Mouth parts are filtered down to one, animated parts get a
     * transform inside their own pushed matrix, and all other parts draw under the caller's
     * matrix.
     */
    protected void renderMeshes(class_4587 matrices, class_11659 queue, S state, int packedLight, int overlay,
                                Map<String, List<BakedGroup>> meshData,
                                Map<String, class_2960> textures,
                                Set<String> mouths,
                                Map<String, PartBounds> bounds,
                                String activeMouth,
                                boolean isBlinking, int currentBlinkTimer,
                                java.util.UUID playerUuid,
                                EmotionPreset preset) {
        for (Map.Entry<String, List<BakedGroup>> entry : meshData.entrySet()) {
            String partName = entry.getKey();
            List<BakedGroup> groups = entry.getValue();

            if (mouths.contains(partName)) {
                // If activeMouth is not a loaded variant, the first name the HashSet iterator
                // yields is shown, and HashSet defines no order.
                String showMouth = mouths.contains(activeMouth) ? activeMouth : mouths.iterator().next();
                if (!partName.equals(showMouth)) continue;
            }

            // Set only for animated parts, so the pop below matches exactly the push made here.
            boolean needsPop = false;

            if (ANIMATED_PARTS.contains(partName)) {
                matrices.method_22903();
                needsPop = true;

                switch (partName) {
                    // The eye state advances here, once per render of a model that has an eyes
                    // part.
                    case "eyes" -> {
                        float trackX = 0f, trackY = 0f;
                        if (playerUuid != null) {
                            PlayerAnimState anim = getAnimState(playerUuid);
                            anim.eyeTrackUpdateCounter++;

                            if (anim.eyeTrackUpdateCounter >= EYE_TRACK_UPDATE_TICKS) {
                                anim.eyeTrackUpdateCounter = 0;
                                updateEyeTrackTarget(anim, state, playerUuid);
                            }

                            // Exponential easing that closes 0.3 of the gap to the cached target
                            // each frame.
                            anim.displayTrackX += (anim.cachedTrackX - anim.displayTrackX) * EYE_TRACK_LERP_SPEED;
                            anim.displayTrackY += (anim.cachedTrackY - anim.displayTrackY) * EYE_TRACK_LERP_SPEED;

                            trackX = anim.displayTrackX;
                            trackY = anim.displayTrackY;
                        }

                        // The preset pupil offset is halved, with its Y negated for the flipped
                        // model axis, and then added to the tracking offset.
                        float eyeBaseX = preset != null ? preset.getPupilOffset().x * 0.5f : 0f;
                        float eyeBaseY = preset != null ? -preset.getPupilOffset().y * 0.5f : 0f;
                        matrices.method_46416(eyeBaseX + trackX, eyeBaseY + trackY, 0f);
                    }

                    // Without a preset no transform is applied, and the brows draw at rest inside
                    // an empty push.
                    case "browsLeft", "browsRight" -> {
                        if (preset != null) {
                            PartBounds b = bounds.get(partName);
                            boolean isLeft = partName.equals("browsLeft");
                            // Mirror factor: for the same X offset, the right brow moves and tilts
                            // opposite to the left.
                            float dirMod = isLeft ? 1.0f : -1.0f;

                            org.joml.Vector2f offset = isLeft ? preset.getEyebrowOffsetLeft() : preset.getEyebrowOffsetRight();

                            // Example for the left brow with offset (1, 0.5): a shift of 0.3 in X
                            // and -0.3 in Y, a 12-degree tilt and a Y scale of 1.075.
                            float browY = -offset.y() * 0.6f; // Подъем/Опускание
                            float browX = offset.x() * 0.3f * dirMod; // Сведение/Разведение
                            matrices.method_46416(browX, browY, 0f);

                            float browTiltDeg = offset.x() * 12.0f * dirMod;
                            // Rotates around the part's centre by translating there, rotating,
                            // then translating back. Tilts of 0.5 degrees or less are skipped.
                            if (Math.abs(browTiltDeg) > 0.5f && b != null) {
                                float cxLocal = b.centerX(), cyLocal = b.centerY();
                                matrices.method_46416(cxLocal, cyLocal, 0f);
                                matrices.method_22907(TEMP_QUAT.rotationZ((float) Math.toRadians(browTiltDeg)));
                                matrices.method_46416(-cxLocal, -cyLocal, 0f);
                            }

                            // Scales Y about the part's vertical centre. Without bounds it scales
                            // about the origin instead.
                            float browScaleY = 1.0f + offset.y() * 0.15f;
                            if (b != null) {
                                matrices.method_46416(0f, b.centerY(), 0f);
                                matrices.method_22905(1f, browScaleY, 1f);
                                matrices.method_46416(0f, -b.centerY(), 0f);
                            } else {
                                matrices.method_22905(1f, browScaleY, 1f);
                            }
                        }
                    }

                    // Upper lids scale in Y about minY, which was their top edge in the OBJ's
                    // original orientation before the Y flip.
                    case "eyelidsUpperLeft", "eyelidsUpperRight" -> {
                        PartBounds upperBounds = bounds.get(partName);
                        if (upperBounds != null) {
                            float pivotYLocal = upperBounds.minY;
                            boolean isLeft = partName.equals("eyelidsUpperLeft");

                            if (isBlinking) {
                                // At timer 50, sin is 0. At timer 25, sin(pi/2) is 1 and the scale
                                // is 2. At timer 0, sin(pi) is about 0. The lid thus grows to
                                // double height and shrinks back.
                                float progress = (float) Math.sin((1f - (currentBlinkTimer / (float) BLINK_DURATION)) * Math.PI);
                                float blinkScale = 1.0f + (1.0f * progress);

                                matrices.method_46416(0f, pivotYLocal, 0f);
                                matrices.method_22905(1f, blinkScale, 1f);
                                matrices.method_46416(0f, -pivotYLocal, 0f);
                            } else {
                                float pitchDeg = state.field_53448;
                                float lookUpRaise = 0f;
                                if (pitchDeg < -10f) {
                                    // Only a pitch below -10 raises the lid. Pitch -40 gives
                                    // -0.45, and the value is capped at -1 from about pitch -76.7
                                    // downward.
                                    lookUpRaise = Math.max(-1.0f, (pitchDeg + 10f) * 0.015f);
                                }

                                float squint = 0f;
                                if (preset != null) {
                                    org.joml.Vector2f scale = isLeft ? preset.getEyeScaleLeft() : preset.getEyeScaleRight();
                                    if (scale.y() < 0.9f) {
                                        // Squint applies only below 0.9. An eye scale Y of 0.6
                                        // gives 1.0, so the lid is drawn at double height.
                                        squint = (1.0f - scale.y()) * 2.5f;
                                    }
                                }

                                float finalScale = 1.0f + (squint);

                                matrices.method_46416(0f, pivotYLocal, 0f);
                                // The raise sits between the pivot moves and before the scale, so
                                // the closing translate does not undo it and it shifts the whole
                                // lid.
                                matrices.method_46416(0f, lookUpRaise, 0f);
                                matrices.method_22905(1f, finalScale, 1f);
                                matrices.method_46416(0f, -pivotYLocal, 0f);
                            }
                        }
                    }

                    case "eyelidsLowerLeft", "eyelidsLowerRight" -> {
                        PartBounds lowerBounds = bounds.get(partName);
                        if (lowerBounds != null) {
                            // Lower lids scale about maxY, the opposite edge to the upper lids,
                            // using the same squint formula and threshold. They do not react to
                            // blinking or pitch.
                            float pivotYLocal = lowerBounds.maxY;
                            boolean isLeft = partName.equals("eyelidsLowerLeft");

                            if (preset != null) {
                                org.joml.Vector2f scale = isLeft ? preset.getEyeScaleLeft() : preset.getEyeScaleRight();
                                if (scale.y() < 0.9f) {
                                    float squint = (1.0f - scale.y()) * 2.5f;
                                    matrices.method_46416(0f, pivotYLocal, 0f);
                                    matrices.method_22905(1f, 1.0f + squint, 1f);
                                    matrices.method_46416(0f, -pivotYLocal, 0f);
                                }
                            }
                        }
                    }
                }
            }

            // Submits each baked group with its material's texture. The callback passes the matrix
            // entry and the consumer to renderBakedGroup.
            for (BakedGroup group : groups) {
                class_2960 texture = textures.getOrDefault(group.materialName, FALLBACK_TEXTURE);
                class_1921 renderLayer = class_12249.method_75982(texture);

                queue.method_73483(matrices, renderLayer, (matrixEntry, consumer) -> renderBakedGroup(group, matrixEntry, consumer, packedLight, overlay));
            }

            if (needsPop) {
                matrices.method_22909();
            }
        }
    }

    /**
     * Writes quadCount * 4 vertices in opaque white, transformed by the entry's position matrix,
     * with the group's UVs, the shared overlay and light, and normals passed with the entry.
     */
    protected void renderBakedGroup(BakedGroup group, class_4587.class_4665 entry, class_4588 consumer, int packedLight, int overlay) {
        org.joml.Matrix4f posMatrix = entry.method_23761();
        int totalVerts = group.quadCount * 4;

        for (int i = 0; i < totalVerts; i++) {
            int pi = i * 3;
            int ti = i * 2;

            // Normals reuse the position index pi, because both arrays hold three floats per
            // vertex.
            consumer.method_22918(posMatrix, group.positions[pi], group.positions[pi + 1], group.positions[pi + 2])
                    .method_1336(255, 255, 255, 255)
                    .method_22913(group.texCoords[ti], group.texCoords[ti + 1])
                    .method_22922(overlay)
                    .method_60803(packedLight)
                    .method_60831(entry, group.normals[pi], group.normals[pi + 1], group.normals[pi + 2]);
        }
    }
}
