// Stand-in for Minecraft's Text (intermediary class_2561): literal or translatable through assets/*/lang/en_us.json.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class class_2561 {
    private static Map<String, String> language;

    private final String key;
    private final Object[] args;

    private class_2561(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(literal, null);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, args);
    }

    public String getString() {
        if (args == null) return key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
        }
        // Language entries come only from en_us.json under namespaces named by fabric.mod.json
        // ids, with no language switching; a missing key shows the key itself.
        String pattern = language().get(key);
        // Uses String.format, whereas Minecraft parses only %s and positional %n$s itself, so
        // other format codes may act differently.
        return pattern == null ? key : String.format(pattern, shown);
    }

    @Override
    public String toString() {
        // Gives the resolved string, unlike Minecraft's Text, whose toString is a debug form.
        return getString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try {
                ClassLoader loader = class_2561.class.getClassLoader();
                Enumeration<URL> mods = loader.getResources("fabric.mod.json");
                while (mods.hasMoreElements()) {
                    try (InputStreamReader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        String namespace = new Gson().fromJson(reader, JsonObject.class).get("id").getAsString();
                        Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                        while (files.hasMoreElements()) {
                            try (InputStreamReader lang = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                                new Gson().fromJson(lang, JsonObject.class).entrySet()
                                        .forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read language files", e);
            }
        }
        return language;
    }
}
