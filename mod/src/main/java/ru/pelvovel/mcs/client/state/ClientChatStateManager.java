package ru.pelvovel.mcs.client.state;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Клиент: Хранит состояния чатов игроков (что они недавно писали в чат)
 */
@Environment(EnvType.CLIENT)
public class ClientChatStateManager {
    public static final ClientChatStateManager INSTANCE = new ClientChatStateManager();

    @Environment(EnvType.CLIENT)
    public static class ChatState {
        public String message;
        public int ticksRemaining;

        public ChatState(String message, int ticks) {
            this.message = message;
            this.ticksRemaining = ticks;
        }
    }

    /**
     * Keyed by sender. A new message from the same sender replaces the old state and restarts its
     * countdown.
     */
    private final Map<UUID, ChatState> chatStates = new HashMap<>();

    public void onMessageSent(UUID sender, String message) {
        // Длительность отображения пропорциональна длине сообщения
        // 2 тика за каждый символ, но не меньше 80 тиков
        int duration = Math.max(80, message.length() * 2);
        // Example: 50 characters give 100 ticks, while 30 characters or an empty message get the
        // 80-tick minimum. A null message throws before anything is stored.
        chatStates.put(sender, new ChatState(message, duration));
    }

    public void tick() {
        // Скипаем тик если на паузе
        if (class_310.method_1551().method_1493()) return;

        // Decrements first and then removes at zero, so an 80-tick entry reports isTalking for
        // exactly 80 unpaused ticks.
        chatStates.entrySet().removeIf(entry -> {
            entry.getValue().ticksRemaining--;
            return entry.getValue().ticksRemaining <= 0;
        });
    }

    /**
     * Returns null once the entry has expired or if the player never wrote.
     */
    public ChatState getState(UUID uuid) {
        return chatStates.get(uuid);
    }

    public boolean isTalking(UUID uuid) {
        return chatStates.containsKey(uuid);
    }
}
