// Stand-in for Plasmo Voice's addons loader.
package su.plo.voice.api.addon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import su.plo.voice.api.addon.annotation.Addon;

public final class AddonsLoader {
    private final Object voice;
    private final Map<String, Object> addons = new LinkedHashMap<>();

    public AddonsLoader(Object voice) {
        this.voice = voice;
    }

    public synchronized void load(Object addon) {
        Addon meta = addon.getClass().getAnnotation(Addon.class);
        if (meta == null) throw new IllegalArgumentException(addon.getClass().getName() + " is not annotated with @Addon");
        if (addons.containsKey(meta.id())) throw new IllegalStateException("Addon " + meta.id() + " is already loaded");
        for (Class<?> type = addon.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(InjectPlasmoVoice.class)) continue;
                if (!field.getType().isInstance(voice)) {
                    throw new IllegalStateException("Cannot inject " + field.getType().getName() + " into " + field);
                }
                try {
                    field.setAccessible(true);
                    field.set(addon, voice);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IllegalStateException("Cannot inject into " + field, e);
                }
            }
        }
        addons.put(meta.id(), addon);
        if (addon instanceof AddonInitializer initializer) initializer.onAddonInitialize();
    }

    public synchronized List<Object> getAddons() {
        return new ArrayList<>(addons.values());
    }

    public synchronized void clear() {
        addons.clear();
    }
}
