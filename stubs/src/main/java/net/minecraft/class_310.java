// Stand-in for Minecraft's MinecraftClient (intermediary class_310): world, player, screen, tasks, connection.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_7594 messageHandler = new class_7594();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_634 networkHandler;
    public int scaledWidth = 640;
    public int scaledHeight = 360;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, scaledWidth, scaledHeight);
    }

    /**
     * Paused whenever the screen pauses, without Minecraft's single-player check.
     */
    public boolean method_1493() { return field_1755 != null && field_1755.method_25421(); }

    public class_634 method_1562() { return networkHandler; }
    public class_4599 method_22940() { return bufferBuilders; }
    public class_7594 method_44714() { return messageHandler; }

    /**
     * Always queues until runTasks, whereas Minecraft runs the task at once when called on its own
     * thread.
     */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void joinWorld(class_634 handler, class_638 world, class_746 player) {
        this.networkHandler = handler;
        this.field_1687 = world;
        this.field_1724 = player;
        world.entities().add(player);
    }

    public void disconnect() {
        this.networkHandler = null;
        this.field_1687 = null;
        this.field_1724 = null;
        method_1507(null);
    }
}
