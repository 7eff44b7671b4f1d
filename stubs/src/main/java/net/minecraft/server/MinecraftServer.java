// Stand-in for Minecraft's MinecraftServer: world folder, player manager, one world, commands.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldDir;
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    /**
     * The server holds only this one world; Minecraft's also keeps the Nether and the End.
     */
    private final class_3218 overworld;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new class_3218(this);
    }

    public class_3324 method_3760() { return playerManager; }
    public class_2170 method_3734() { return commandManager; }
    public class_3218 method_30002() { return overworld; }

    public Path method_27050(class_5218 path) {
        return worldDir.resolve(path.relativePath()).normalize();
    }
}
