// Stand-in for Minecraft's OrderedRenderCommandQueue (intermediary class_11659): records what each submit draws.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_11659 {
    public record Vertex(float x, float y, float z, float u, float v, int overlay, int light, float nx, float ny, float nz) {
    }

    public record Submit(class_1921 layer, List<Vertex> vertices) {
    }

    @FunctionalInterface
    public interface class_11661 {
        void render(class_4587.class_4665 entry, class_4588 consumer);
    }

    private final List<Submit> submits = new ArrayList<>();

    public List<Submit> submits() { return submits; }

    public void method_73483(class_4587 matrices, class_1921 layer, class_11661 callback) {
        Recorder recorder = new Recorder();
        // The callback runs at once and its vertices are recorded, while the game queues it and
        // draws it later.
        callback.render(matrices.method_23760(), recorder);
        recorder.flush();
        submits.add(new Submit(layer, recorder.vertices));
    }

    private static final class Recorder implements class_4588 {
        private final List<Vertex> vertices = new ArrayList<>();
        private Vector3f pos;
        private float u, v, nx, ny, nz;
        private int overlay, light;

        private void flush() {
            if (pos != null) vertices.add(new Vertex(pos.x, pos.y, pos.z, u, v, overlay, light, nx, ny, nz));
            pos = null;
        }

        @Override
        public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
            flush();
            pos = matrix.transformPosition(new Vector3f(x, y, z));
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }

        @Override
        public class_4588 method_22913(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public class_4588 method_22922(int overlay) {
            this.overlay = overlay;
            return this;
        }

        @Override
        public class_4588 method_60803(int light) {
            this.light = light;
            return this;
        }

        @Override
        public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
            Vector3f n = entry.method_23762().transform(new Vector3f(x, y, z));
            nx = n.x;
            ny = n.y;
            nz = n.z;
            return this;
        }
    }
}
