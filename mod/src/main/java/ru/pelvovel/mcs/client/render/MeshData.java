package ru.pelvovel.mcs.client.render;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A loaded OBJ model: one {@link MaterialGroup} per {@code usemtl}, in file order,
 * each holding flat triangle arrays (3 vertices per triangle).
 */
@Environment(EnvType.CLIENT)
public final class MeshData {

    public final List<MaterialGroup> groups;
    public final int totalVertexCount;

    public MeshData(List<MaterialGroup> groups) {
        // The list is copied, but each group's arrays are not, and ObjHeadRenderer transforms them
        // in place.
        this.groups = List.copyOf(groups);
        // Counted before any transform, as the sum of positions.length / 3 over all groups.
        this.totalVertexCount = groups.stream().mapToInt(g -> g.vertexCount).sum();
    }

    @Environment(EnvType.CLIENT)
    public static final class MaterialGroup {
        /** Full material name, e.g. {@code jesse_head}. */
        public final String materialName;
        /** Part name, e.g. {@code head} (see {@link ObjLoader#shortName}). */
        public final String shortName;
        /** The material's {@code map_Kd} as written in the .mtl, or null. */
        public final String textureFile;
        public final int vertexCount;
        /** x,y,z per vertex. */
        public final float[] positions;
        /** u,v per vertex. */
        public final float[] texCoords;
        /** nx,ny,nz per vertex. */
        public final float[] normals;

        public MaterialGroup(String materialName, String shortName, String textureFile,
                             float[] positions, float[] texCoords, float[] normals) {
            this.materialName = materialName;
            this.shortName = shortName;
            this.textureFile = textureFile;
            // Vertex count comes from positions alone, so texCoords and normals must hold at least
            // 2 and 3 floats per vertex to match.
            this.vertexCount = positions.length / 3;
            this.positions = positions;
            this.texCoords = texCoords;
            this.normals = normals;
        }
    }
}
