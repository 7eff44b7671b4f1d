// Stand-in for Fabric API's PlayerLookup: the other players near an entity in its world.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private static final double TRACKING_DISTANCE = 128.0;

    private PlayerLookup() {
    }

    public static Collection<class_3222> tracking(class_1297 entity) {
        List<class_3222> players = new ArrayList<>();
        for (class_1657 player : entity.method_73183().method_18456()) {
            // Uses a fixed 128-block radius, while Fabric asks the server's entity tracker.
            if (player != entity && player instanceof class_3222 serverPlayer
                    && player.method_5858(entity) <= TRACKING_DISTANCE * TRACKING_DISTANCE) {
                players.add(serverPlayer);
            }
        }
        return players;
    }
}
