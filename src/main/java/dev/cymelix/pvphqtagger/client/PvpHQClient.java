/*
 * Client-side glue for the mod. init sets the platform, loads the config and registers the keys.
 * tick runs key handling, opens the screens requested through the queue methods, and periodically
 * calls RankedCache.request for every player listed by the connection. Screen requests wait in
 * static fields until the next tick consumes them. While the mod is disabled or field_1687 is
 * null, the counter is reset and the cache is cleared once.
 */
package dev.cymelix.pvphqtagger.client;

import dev.cymelix.pvphqtagger.PvpHQTagger;
import dev.cymelix.pvphqtagger.api.MojangClient;
import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

public final class PvpHQClient {
    private static int tickCounter;
    private static boolean openConfigQueued;
    private static boolean openTiersQueued;
    private static String tiersUsername;
    private static UUID tiersUuid;
    private static boolean wasConnected;

    private PvpHQClient() {
    }

    public static void queueOpenConfig() {
        openConfigQueued = true;
    }

    /**
     * Only the latest request before the next tick survives; an earlier name and uuid are
     * overwritten.
     */
    public static void queueOpenTiers(String username, UUID uuid) {
        openTiersQueued = true;
        tiersUsername = username;
        tiersUuid = uuid;
    }

    public static void init(PvpHQPlatform platform) {
        PvpHQPlatform.set(platform);
        PvpHQConfig.load();
        PvpHQKeys.bootstrap();
        // Reads the config, so it must come after load.
        PvpHQTagger.LOGGER.info("Universal Tier Tagger bereit — Prefix {} / Suffix {}",
                PvpHQConfig.get().prefixSource().displayName(),
                PvpHQConfig.get().suffixSource().displayName());
    }

    public static void tick(class_310 minecraft) {
        PvpHQKeys.tick(minecraft);
        if (openConfigQueued) {
            openConfigQueued = false;
            minecraft.method_1507(PvpHQConfigScreen.create(minecraft.field_1755));
        }
        if (openTiersQueued) {
            openTiersQueued = false;
            minecraft.method_1507(new TiersScreen(minecraft.field_1755, tiersUsername, tiersUuid));
        }
        PvpHQConfig config = PvpHQConfig.get();
        if (!config.enabled() || minecraft.field_1687 == null) {
            // wasConnected limits the clear to once per disconnect or disable instead of once per
            // idle call.
            if (wasConnected) {
                wasConnected = false;
                RankedCache.clear();
            }
            tickCounter = 0;
            return;
        }
        wasConnected = true;

        tickCounter++;
        // Refreshes on the first call after connecting and then every tenth one: a counter of 1,
        // 10, 20 or 30 passes, while 2 to 9 return.
        if (tickCounter != 1 && tickCounter % 10 != 0) {
            return;
        }
        class_634 connection = minecraft.method_1562();
        if (connection == null) {
            return;
        }
        Collection<class_640> players = connection.method_2880();
        List<String> offlineNames = new ArrayList<>();
        for (class_640 info : players) {
            UUID uuid = info.method_2966().id();
            String name = info.method_2966().name();
            RankedCache.request(uuid, name);
            // Version-3-UUIDs stammen von Offline-Mode-Profilen
            if (uuid.version() == 3) {
                offlineNames.add(name);
            }
        }
        if (!offlineNames.isEmpty()) {
            // Offline-profile names are batched into one prefetch per refresh, and the prefetch is
            // skipped when there are none.
            MojangClient.prefetch(offlineNames);
        }
    }
}
