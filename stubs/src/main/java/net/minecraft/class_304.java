// Stand-in for Minecraft's KeyBinding (intermediary class_304): a key press counts once for wasPressed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final int code;
    private final class_11900 category;
    private int timesPressed;

    /**
     * type is ignored, so mouse and keyboard bindings sharing a code react alike; Minecraft tells
     * them apart.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    public static void method_1420(int code) {
        for (class_304 key : ALL) if (key.code == code) key.timesPressed++;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public String method_1431() { return translationKey; }
    public class_11900 category() { return category; }

    // Stand-in for KeyBinding.Category.
    public record class_11900(class_2960 id) {
    }
}
