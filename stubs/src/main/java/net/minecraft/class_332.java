// Stand-in for Minecraft's DrawContext (intermediary class_332): records what is drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public record DrawnText(String text, int x, int y) {
    }

    public final List<DrawnText> texts = new ArrayList<>();
    public final List<class_1799> items = new ArrayList<>();
    public int fills;

    /**
     * Draws nothing and only counts calls, where Minecraft fills the rectangle.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) { fills++; }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        texts.add(new DrawnText(text.getString(), centerX - textRenderer.method_1727(text.getString()) / 2, y));
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        texts.add(new DrawnText(text.getString(), x, y));
    }

    public void method_35720(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        texts.add(new DrawnText(text.getString(), x, y));
    }

    public void method_51427(class_1799 stack, int x, int y) { items.add(stack); }
}
