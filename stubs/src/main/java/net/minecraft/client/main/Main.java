// Stand-in for the host's part (game + Fabric Loader): starts the mod's entrypoints, an integrated server and one joined client.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import de.maxhenkel.voicechat.Voicechat;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1007;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2797;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_4185;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_897;
import net.minecraft.server.MinecraftServer;

public final class Main {
    private static Main instance;

    public final class_310 client = new class_310();
    public final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    public final GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
    public final Path worldDir = FabricLoader.getInstance().getGameDir().resolve("saves/world");
    public MinecraftServer server;
    public class_3222 player;
    /** The renderer made for each entity type by renderFrame. */
    public final Map<class_1299<?>, class_897<class_1297, class_10017>> renderers = new HashMap<>();

    /** Starts the mod once per JVM the way the host does, and returns the running game. */
    public static synchronized Main start() {
        if (instance == null) {
            instance = new Main();
            FabricLoader loader = FabricLoader.getInstance();
            loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
            loader.getEntrypoints("voicechat", VoicechatPlugin.class).forEach(Voicechat::load);
            ClientCommandRegistrationCallback.EVENT.invoker().register(instance.clientCommands, new class_7157());
            instance.startServer();
        }
        return instance;
    }

    public void startServer() {
        server = new MinecraftServer(worldDir);
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), new class_7157(), class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        class_638 clientWorld = new class_638();
        player = new class_3222(server, server.method_30002(), profile);
        client.joinWorld(new class_634(player), clientWorld, new class_746(clientWorld, profile));
        join(player, 0, 64, 0);
        tick(1);
    }

    public void stopServer() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        for (class_3222 joined : server.method_3760().method_14571()) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(joined.field_13987, server);
        }
        client.disconnect();
        tick(1);
        server = null;
        player = null;
    }

    /** Joins another player, without a client of their own, at a position. */
    public class_3222 addPlayer(String name, double x, double y, double z) {
        GameProfile other = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        class_3222 joined = new class_3222(server, server.method_30002(), other);
        join(joined, x, y, z);
        return joined;
    }

    private void join(class_3222 joined, double x, double y, double z) {
        joined.method_5814(x, y, z);
        server.method_30002().method_8649(joined);
        server.method_3760().method_14571().add(joined);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(joined.field_13987, payload -> ServerPlayNetworking.send(joined, payload), server);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            if (server != null) {
                server.method_30002().tick();
                ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            }
            if (client.field_1687 != null && server != null) client.field_1687.syncFrom(server.method_30002(), client.field_1724);
            client.runTasks();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    /** Runs a command line (without '/'): client commands first, then the server's. */
    public void command(String line) {
        FabricClientCommandSource source = new FabricClientCommandSource() {
            public void sendFeedback(class_2561 message) { client.method_44714().method_44736(message, false); }
            public void sendError(class_2561 message) { client.method_44714().method_44736(message, false); }
            public class_310 getClient() { return client; }
        };
        try {
            clientCommands.execute(line, source);
        } catch (CommandSyntaxException notClient) {
            server.method_3734().method_44252(new class_2168(server, player), line);
        }
    }

    public void chat(String text) {
        player.field_13987.method_12048(new class_2797(text));
    }

    public void pressKey(int keyCode) {
        class_304.method_1420(keyCode);
        tick(1);
    }

    /** Presses the open screen's first button whose label contains the text. */
    public boolean click(String label) {
        class_437 screen = client.field_1755;
        if (screen == null) return false;
        for (class_339 widget : List.copyOf(screen.children())) {
            if (widget.method_25369().getString().contains(label)) {
                return screen.method_25402(widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0, 0);
            }
        }
        return false;
    }

    public boolean clickAt(double x, double y) {
        return client.field_1755 != null && client.field_1755.method_25402(x, y, 0);
    }

    /** Draws the open screen into a recording context. */
    public class_332 drawScreen() {
        class_332 context = new class_332();
        if (client.field_1755 != null) client.field_1755.method_25394(context, 0, 0, 0f);
        return context;
    }

    /** Renders every entity of the client world as the game does each frame, into a recording queue. */
    @SuppressWarnings("unchecked")
    public class_11659 renderFrame() {
        class_11659 queue = new class_11659();
        client.field_1772.drawn.clear();
        if (client.field_1687 == null) return queue;
        for (class_1297 entity : List.copyOf(client.field_1687.entities())) {
            class_897<class_1297, class_10017> renderer = renderers.computeIfAbsent(entity.method_5864(), type -> {
                if (entity instanceof class_1657) return (class_897<class_1297, class_10017>) (Object) new class_1007(new class_5617.class_5618(), false);
                class_5617<class_1297> factory = (class_5617<class_1297>) EntityRendererRegistry.get(type);
                return factory == null ? null : (class_897<class_1297, class_10017>) factory.create(new class_5617.class_5618());
            });
            if (renderer == null) continue;
            class_10017 state = renderer.method_55269();
            renderer.method_62354(entity, state, 1f);
            class_4587 matrices = new class_4587(); // the camera sits at the origin
            matrices.method_46416((float) state.field_53325, (float) state.field_53326, (float) state.field_53327);
            renderer.method_3936(state, matrices, queue, new class_12075());
        }
        return queue;
    }

    public List<FabricDataGenerator> runDataGeneration() {
        FabricDataGenerator generator = new FabricDataGenerator(FabricLoader.getInstance().getGameDir().resolve("generated"));
        FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)
                .forEach(entry -> entry.onInitializeDataGenerator(generator));
        return List.of(generator);
    }

    /** The console: one line of player input at a time; prints what the player sees. */
    public static void main(String[] args) throws Exception {
        // Unlike Minecraft's launcher entry point, which parses command-line options and opens the
        // game window, this ignores its arguments and drives one session from standard input.
        Main game = start();
        int shown = 0;
        class_437 lastScreen = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            if (line.startsWith("/")) game.command(line.substring(1));
            else if (line.startsWith("key ")) game.pressKey(keyCode(line.substring(4).strip()));
            else if (line.startsWith("click ")) {
                String[] parts = line.substring(6).strip().split(" ");
                boolean hit = parts.length == 2 && parts[0].matches("-?\\d+") && parts[1].matches("-?\\d+")
                        ? game.clickAt(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]))
                        : game.click(line.substring(6).strip());
                if (!hit) System.out.println("(nothing to click there)");
            } else if (line.equals("screen")) printScreen(game);
            else if (line.startsWith("tick ")) game.tick(Integer.parseInt(line.substring(5).strip()));
            else game.chat(line);
            game.tick(1);
            List<String> lines = game.client.method_44714().shown;
            for (; shown < lines.size(); shown++) System.out.println(lines.get(shown));
            if (game.client.field_1755 != lastScreen) {
                lastScreen = game.client.field_1755;
                if (lastScreen == null) System.out.println("[screen closed]");
                else printScreen(game);
            }
        }
        game.stopServer();
    }

    private static int keyCode(String key) {
        if (key.length() != 1) throw new IllegalArgumentException("A key is one letter or digit: " + key);
        return Character.toUpperCase(key.charAt(0));
    }

    private static void printScreen(Main game) {
        class_437 screen = game.client.field_1755;
        if (screen == null) {
            System.out.println("[no screen open]");
            return;
        }
        System.out.println("[screen] " + screen.method_25440().getString());
        for (class_339 widget : screen.children()) {
            String kind = widget instanceof class_4185 ? "button" : "slider";
            System.out.printf("  %s [%s] at %d,%d %dx%d%n", kind, widget.method_25369().getString(),
                    widget.method_46426(), widget.method_46427(), widget.method_25368(), widget.method_25364());
        }
        for (class_332.DrawnText text : game.drawScreen().texts) {
            System.out.printf("  text \"%s\" at %d,%d%n", text.text(), text.x(), text.y());
        }
    }
}
