// Stand-in for Minecraft's MessageHandler (intermediary class_7594): the chat lines the player sees.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

public class class_7594 {
    public final List<String> shown = new ArrayList<>();

    public void method_45748(class_7471 message, GameProfile sender, class_2556.class_7602 params) {
        shown.add("<" + sender.name() + "> " + message.method_46291().getString());
    }

    public void method_44736(class_2561 message, boolean overlay) {
        shown.add(message.getString());
    }
}
