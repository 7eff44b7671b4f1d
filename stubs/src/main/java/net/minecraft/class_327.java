// Stand-in for Minecraft's TextRenderer (intermediary class_327): 6 pixels a character; records the text it draws in the world.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_327 {
    public record DrawnText(String text, float x, float y, float z) {
    }

    public final List<DrawnText> drawn = new ArrayList<>();

    /**
     * Every character counts 6 pixels, whereas Minecraft measures each glyph.
     */
    public int method_1727(String text) { return text.length() * 6; }

    public List<class_2561> method_1728(class_2561 text, int width) {
        List<class_2561> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Breaks only at spaces and never splits a word wider than width, unlike Minecraft's
        // wrapping.
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && method_1727(line + " " + word) > width) {
                lines.add(class_2561.method_43470(line.toString()));
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        lines.add(class_2561.method_43470(line.toString()));
        return lines;
    }

    public void method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                             class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        Vector3f at = matrix.transformPosition(new Vector3f(x, y, 0));
        drawn.add(new DrawnText(text, at.x, at.y, at.z));
    }

    // Stand-in for TextRenderer.TextLayerType.
    public enum class_6415 {
        field_33993
    }
}
