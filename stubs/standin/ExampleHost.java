// Stand-in for the game and Fabric Loader starting the mod: the example host. It does the host's part and no
// more: reads fabric.mod.json, loads the mixin classes (not applied: there is no real Minecraft), creates the
// `client` and `modmenu` entrypoints, fires command registration, starts the stand-in rank server, then reads
// lines (README) and prints every chat, feedback and action-bar message.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1844;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5455;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_6880;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.class_9779;

public final class ExampleHost {
    public final class_310 client;
    public final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    public final List<ModMenuApi> modMenu = new ArrayList<>();
    private final FabricClientCommandSource source = new FabricClientCommandSource();
    private final List<GameProfile> online;
    private final RankServer server;

    public ExampleHost(Path game, Path players, GameProfile player, List<GameProfile> online) throws Exception {
        this.online = online;
        Files.createDirectories(game);
        FabricLoader.setGameDir(game);
        client = new class_310(game, player);
        JsonObject mod = json("fabric.mod.json");
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            JsonObject mixins = json(config.getAsString());
            for (JsonElement name : mixins.getAsJsonArray("client")) {
                Class.forName(mixins.get("package").getAsString() + "." + name.getAsString());
            }
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name.getAsString())).onInitializeClient();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("modmenu")) modMenu.add((ModMenuApi) create(name.getAsString()));
        // Command registration fires once here, at startup and before any join, so commands
        // survive leave and join; Fabric API instead fires this callback each time the client
        // receives the server's command tree.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        server = players == null ? null : RankServer.start(players);
        client.method_1507(null);
    }

    public static void main(String[] args) throws Exception {
        Path game = Path.of("run"), players = null;
        GameProfile player = profile("Steve");
        List<GameProfile> online = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--game" -> game = Path.of(args[i + 1]);
                case "--players" -> players = Path.of(args[i + 1]);
                case "--player" -> player = profile(args[i + 1]);
                case "--online" -> { for (String name : args[i + 1].split(",")) online.add(profile(name)); }
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        ExampleHost host = new ExampleHost(game, players, player, online);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            host.handle(line.trim()).forEach(System.out::println);
        }
        host.stop();
    }

    // NAME or NAME=UUID; a name without UUID gets an offline (version 3) UUID, as an offline-mode server gives.
    public static GameProfile profile(String spec) {
        String[] parts = spec.split("=", 2);
        UUID id = parts.length == 2 ? UUID.fromString(parts[1])
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + parts[0]).getBytes(StandardCharsets.UTF_8));
        return new GameProfile(id, parts[0]);
    }

    // Runs one line; returns what the host itself prints (chat and action-bar lines are printed as they come).
    public List<String> handle(String line) throws Exception {
        List<String> out = new ArrayList<>();
        String[] words = line.split(" +");
        class_437 screen = client.field_1755;
        switch (words[0]) {
            case "" -> { }
            case "suggest" -> out.add("suggestions: " + dispatcher.getCompletionSuggestions(
                    line.substring(line.indexOf('/') + 1), source).join().getList());
            case "join" -> join();
            case "leave" -> {
                client.field_1724 = null;
                client.field_1687 = null;
                client.networkHandler = null;
                client.method_1507(null);
            }
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) tick();
            }
            case "key" -> {
                Optional<class_304> key = KeyBindingHelper.REGISTERED.stream()
                        .filter(k -> k.method_1431().equals(words[1])).findFirst();
                if (key.isPresent()) key.get().press();
                else out.add("no key binding " + words[1]);
            }
            case "give" -> out.add(give(words));
            case "clear" -> client.field_1724.method_31548().clear();
            case "screen" -> out.addAll(screen == null ? List.of("no screen") : screen.describe());
            case "click" -> {
                screen.method_47413(new class_332(class_310.WIDTH, class_310.HEIGHT), -1, -1, 0);
                screen.method_25402(new class_11909(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        words.length > 3 ? Integer.parseInt(words[3]) : 0), false);
            }
            case "scroll" -> screen.method_25401(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0,
                    Double.parseDouble(words[3]));
            case "esc" -> screen.method_25404(new class_11908(256));
            case "modmenu" -> client.method_1507(modMenu.get(0).getModConfigScreenFactory().create(screen));
            case "hud" -> {
                class_332 context = new class_332(class_310.WIDTH, class_310.HEIGHT);
                HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779());
                out.addAll(context.lines);
            }
            default -> {
                if (!line.startsWith("/")) {
                    out.add("unknown line: " + line);
                    break;
                }
                try {
                    dispatcher.execute(line.substring(1), source);
                } catch (CommandSyntaxException e) {
                    out.add(e.getMessage());
                }
            }
        }
        return out;
    }

    // One client tick: the queued work, then the mod's tick handlers; 50 ms apart like the game's.
    public void tick() throws InterruptedException {
        client.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        // The sleep is a fixed 50 ms after every tick, however long the tick took, unlike the
        // game, which keeps a steady 20 ticks per second schedule.
        Thread.sleep(50);
    }

    public void stop() {
        if (server != null) server.stop();
    }

    private void join() {
        class_638 world = new class_638(new class_5455());
        client.field_1687 = world;
        client.field_1724 = new class_1657(world, client.method_53462());
        client.networkHandler = new class_634();
        client.networkHandler.add(new class_640(client.method_53462()));
        for (GameProfile profile : online) client.networkHandler.add(new class_640(profile));
        client.method_1507(null);
    }

    // give <item> [enchantment=level ...] [potion=<name>]
    private String give(String[] words) {
        class_6880<class_1792> item = class_7923.field_41178.get(words[1]);
        if (item == null) return "no item " + words[1];
        class_1799 stack = new class_1799(item.value());
        for (int i = 2; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            if (kv[0].equals("potion")) {
                stack.method_57379(class_9334.field_49651, new class_1844(Optional.of(class_7923.POTIONS.get(kv[1])),
                        Optional.empty(), List.of(), Optional.empty()));
            } else {
                stack.enchant(class_5455.ENCHANTMENTS.get(kv[0]), Integer.parseInt(kv[1]));
            }
        }
        client.field_1724.method_31548().add(stack);
        return "gave " + stack;
    }

    private static JsonObject json(String resource) throws Exception {
        try (Reader reader = new InputStreamReader(ExampleHost.class.getClassLoader().getResourceAsStream(resource),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
