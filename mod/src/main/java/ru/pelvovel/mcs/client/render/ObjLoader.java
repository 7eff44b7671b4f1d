/*
 * Turns an OBJ resource and the material library it names into MeshData. load walks the lines
 * once. It collects v, vt and vn rows into lists that later faces index into, and appends each
 * face's corners, already split into triangles, to the corner list of the material chosen by the
 * last usemtl. Textures are looked up by material name only after every line is read, so an mtllib
 * line may come anywhere in the file. Each material's 8-float corners are then split into
 * position, uv and normal arrays, and a runtime error on any .obj line is rethrown with the
 * resource and its 1-based line number.
 */
package ru.pelvovel.mcs.client.render;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Minimal OBJ reader: v, vt, vn, f (fanned into triangles, negative indices allowed), usemtl (one group
 * per material in first-use order; a repeated usemtl continues its group), map_Kd from the mtllib beside
 * the .obj; all else ignored. V is flipped (OBJ origin bottom-left, Minecraft top-left);
 * missing uv = 0,0, missing normal = face normal.
 */
@Environment(EnvType.CLIENT)
public final class ObjLoader {

    /**
     * Static helpers only; never instantiated.
     */
    private ObjLoader() {}

    /** Part name of a material: the text after its last '_' ({@code jesse_head} → {@code head}). */
    public static String shortName(String materialName) {
        // A name without '_' gives lastIndexOf -1, so the whole name is kept: "head" stays "head".
        return materialName.substring(materialName.lastIndexOf('_') + 1);
    }

    /** Reads {@code assets/<namespace>/<path>} from the classpath; every call returns fresh arrays. */
    public static MeshData load(String namespace, String path) {
        String resource = "/assets/" + namespace + "/" + path;
        // Directory of the .obj with its trailing slash, e.g. "/assets/mcs/models/jesse/" for
        // "/assets/mcs/models/jesse/jesse.obj"; mtllib file names are resolved against it.
        String dir = resource.substring(0, resource.lastIndexOf('/') + 1);
        List<float[]> v = new ArrayList<>(), vt = new ArrayList<>(), vn = new ArrayList<>();
        Map<String, String> textures = new HashMap<>();
        // LinkedHashMap keeps materials in first-use order, and that order becomes the group order
        // in MeshData.
        Map<String, List<float[]>> corners = new LinkedHashMap<>(); // per material: x,y,z,u,v,nx,ny,nz per vertex
        List<float[]> current = null;
        List<String> lines = readLines(resource);
        for (int n = 0; n < lines.size(); n++) {
            // A blank line splits to a single empty token and falls to the default branch.
            String[] t = lines.get(n).trim().split("\\s+");
            try {
                switch (t[0]) {
                    case "v" -> v.add(floats(t, 3));
                    // Example: "vt 0.25 0.75" stores u = 0.25, v = 1 - 0.75 = 0.25.
                    case "vt" -> { float[] uv = floats(t, 2); uv[1] = 1f - uv[1]; vt.add(uv); }
                    case "vn" -> vn.add(floats(t, 3));
                    case "mtllib" -> readMtl(dir + rest(lines.get(n), t[0]), textures);
                    // computeIfAbsent returns the existing list for a name already seen, so a
                    // second usemtl for that material continues its group.
                    case "usemtl" -> current = corners.computeIfAbsent(rest(lines.get(n), t[0]), k -> new ArrayList<>());
                    // Faces before any usemtl go to a group named "default"; a material that is
                    // also called "default" shares that group.
                    case "f" -> face(t, v, vt, vn, current != null ? current
                            : (current = corners.computeIfAbsent("default", k -> new ArrayList<>())));
                    default -> { } // o, g, s, comments, blank lines
                }
            } catch (RuntimeException e) {
                throw new IllegalStateException(resource + ":" + (n + 1) + ": " + e, e);
            }
        }
        List<MeshData.MaterialGroup> groups = new ArrayList<>();
        for (Map.Entry<String, List<float[]>> group : corners.entrySet()) {
            List<float[]> cs = group.getValue();
            // A material that was selected but never given a face yields no group.
            if (cs.isEmpty()) continue;
            // Each corner holds x,y,z,u,v,nx,ny,nz, so the copies below read from offsets 0, 3 and
            // 5.
            float[] pos = new float[cs.size() * 3], uv = new float[cs.size() * 2], nrm = new float[cs.size() * 3];
            for (int i = 0; i < cs.size(); i++) {
                System.arraycopy(cs.get(i), 0, pos, i * 3, 3);
                System.arraycopy(cs.get(i), 3, uv, i * 2, 2);
                System.arraycopy(cs.get(i), 5, nrm, i * 3, 3);
            }
            String name = group.getKey();
            // textures.get yields null for a material with no map_Kd or one absent from the .mtl.
            groups.add(new MeshData.MaterialGroup(name, shortName(name), textures.get(name), pos, uv, nrm));
        }
        return new MeshData(groups);
    }

    private static void face(String[] t, List<float[]> v, List<float[]> vt, List<float[]> vn, List<float[]> out) {
        // Token 0 is "f", so n counts the face's corners.
        int n = t.length - 1;
        if (n < 3) throw new IllegalArgumentException("face with fewer than 3 vertices");
        float[][] c = new float[n][8];
        for (int i = 0; i < n; i++) {
            // The -1 limit keeps empty fields, so "3//7" gives ["3", "", "7"] and the normal index
            // stays at position 2.
            String[] idx = t[i + 1].split("/", -1);
            System.arraycopy(get(v, idx[0]), 0, c[i], 0, 3);
            if (idx.length > 1 && !idx[1].isEmpty()) System.arraycopy(get(vt, idx[1]), 0, c[i], 3, 2);
            if (idx.length > 2 && !idx[2].isEmpty()) System.arraycopy(get(vn, idx[2]), 0, c[i], 5, 3);
        }
        float[] a = c[0], b = c[1], d = c[2]; // face normal for corners without one
        float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2], wx = d[0] - a[0], wy = d[1] - a[1], wz = d[2] - a[2];
        // Face normal is the cross product (b − a) × (d − a) of the first three corners:
        // a=(0,0,0), b=(1,0,0), d=(0,1,0) give (0,0,1).
        float nx = uy * wz - uz * wy, ny = uz * wx - ux * wz, nz = ux * wy - uy * wx;
        // The 1e-6 floor keeps the division finite when the first three corners lie on one line.
        float len = Math.max((float) Math.sqrt(nx * nx + ny * ny + nz * nz), 1e-6f);
        // A corner counts as having no normal when all three of its normal floats are still 0.
        for (float[] k : c) if (k[5] == 0f && k[6] == 0f && k[7] == 0f) { k[5] = nx / len; k[6] = ny / len; k[7] = nz / len; }
        // Fan around corner 0: a 5-corner face adds (0,1,2), (0,2,3), (0,3,4), nine corners in
        // all; the same corner array is added once per triangle and is only read afterwards.
        for (int k = 1; k + 1 < n; k++) { out.add(c[0]); out.add(c[k]); out.add(c[k + 1]); }
    }

    private static float[] get(List<float[]> list, String index) {
        int i = Integer.parseInt(index);
        // OBJ indices are 1-based, and negative ones count back from the end: with 4 entries, "2"
        // reads element 1 and "-1" reads element 3; "0" or an out-of-range index throws and is
        // reported with its line.
        return list.get(i < 0 ? list.size() + i : i - 1);
    }

    private static float[] floats(String[] t, int count) {
        float[] f = new float[count];
        // Missing tokens stay 0 ("v 1 2" gives z = 0); extra tokens are ignored.
        for (int i = 0; i < count && i + 1 < t.length; i++) f[i] = Float.parseFloat(t[i + 1]);
        return f;
    }

    private static String rest(String line, String keyword) {
        // Keeps inner spaces, so a material or mtllib name containing spaces stays whole.
        return line.trim().substring(keyword.length()).trim();
    }

    private static void readMtl(String resource, Map<String, String> textures) {
        String material = null;
        for (String line : readLines(resource)) {
            String[] t = line.trim().split("\\s+");
            // Only a map_Kd after some newmtl counts; its last token is taken as the file, and a
            // later map_Kd for the same material replaces the earlier one.
            if (t[0].equals("newmtl")) material = rest(line, t[0]);
            else if (t[0].equals("map_Kd") && material != null) textures.put(material, t[t.length - 1]);
        }
    }

    private static List<String> readLines(String resource) {
        InputStream in = ObjLoader.class.getResourceAsStream(resource);
        // A missing resource fails before the try, so there is no stream to close.
        if (in == null) throw new IllegalArgumentException("Resource not found on classpath: " + resource);
        try (in) {
            // The whole resource is decoded as UTF-8 and split on \n, \r or \r\n.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read " + resource, e);
        }
    }
}
