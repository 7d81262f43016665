/*
 * Connects the shared client code to Fabric when the client starts. It installs a platform
 * adapter, registers three key bindings, a tick handler, a HUD render hook and two client command
 * trees. PvpHQClient.init receives the platform before any key, tick or command hook is
 * registered. The /tiers and /pvphq commands only parse words and pass them to PvpHQCommands, each
 * with a feedback sink that sends every message to the command source. The nested FabricPlatform
 * reads the config directory from the Fabric loader and sends chat messages only while a local
 * player exists.
 */
package dev.cymelix.pvphqtagger.fabric;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.cymelix.pvphqtagger.PvpHQTagger;
import dev.cymelix.pvphqtagger.client.PvpHQClient;
import dev.cymelix.pvphqtagger.client.PvpHQCommands;
import dev.cymelix.pvphqtagger.client.PvpHQHud;
import dev.cymelix.pvphqtagger.client.PvpHQKeys;
import dev.cymelix.pvphqtagger.client.PvpHQPlatform;
import dev.cymelix.pvphqtagger.config.RankSlot;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Fabric-Entrypoint: setzt die Plattform-Anbindung, Tastenbelegungen,
 * Tick-Handler und Client-Befehle.
 */
public final class PvpHQTaggerFabric implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        PvpHQClient.init(new FabricPlatform());
        // PvpHQKeys.bootstrap is called before nextMode, prevMode and autoDetect are read and
        // handed to KeyBindingHelper.
        PvpHQKeys.bootstrap();
        KeyBindingHelper.registerKeyBinding(PvpHQKeys.nextMode());
        KeyBindingHelper.registerKeyBinding(PvpHQKeys.prevMode());
        KeyBindingHelper.registerKeyBinding(PvpHQKeys.autoDetect());
        // PvpHQClient.tick runs at the end of every client tick and receives the client instance
        // as its argument.
        ClientTickEvents.END_CLIENT_TICK.register(PvpHQClient::tick);
        // The tick counter argument is dropped, so PvpHQHud.render only receives the graphics
        // context.
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> PvpHQHud.render(graphics));

        // With no argument, /tiers returns the result of openOwnTiers as the command result. With
        // an argument, it accepts a single word with no spaces.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, commandBuildContext) -> {
            // Ohne Argument: die eigenen Tiers; mit Argument: die des genannten Spielers
            dispatcher.register(ClientCommandManager.literal("tiers")
                    .executes(ctx -> PvpHQCommands.openOwnTiers(msg -> ctx.getSource().sendFeedback(msg)))
                    .then(ClientCommandManager.argument("player", StringArgumentType.word())
                            .executes(ctx -> {
                                PvpHQCommands.tiers(StringArgumentType.getString(ctx, "player"),
                                        msg -> ctx.getSource().sendFeedback(msg));
                                // Any result of tiers is ignored, and this branch always reports
                                // 1.
                                return 1;
                            })));
            // "/pvphq settings" is an alias that calls openConfig exactly like "config". The
            // prefix, suffix and kit literals have no executes of their own, so "/pvphq prefix"
            // without a word fails as incomplete. "/pvphq prefix foo" calls
            // setSource(RankSlot.Kind.PREFIX, "foo", sink). Brigadier tries literal children
            // before the trailing player argument, so "/pvphq reload" always reloads and never
            // looks up a player named reload.
            dispatcher.register(ClientCommandManager.literal("pvphq")
                    .executes(ctx -> PvpHQCommands.help(msg -> ctx.getSource().sendFeedback(msg)))
                    .then(ClientCommandManager.literal("reload")
                            .executes(ctx -> PvpHQCommands.reload(msg -> ctx.getSource().sendFeedback(msg))))
                    .then(ClientCommandManager.literal("config")
                            .executes(ctx -> PvpHQCommands.openConfig(msg -> ctx.getSource().sendFeedback(msg))))
                    .then(ClientCommandManager.literal("settings")
                            .executes(ctx -> PvpHQCommands.openConfig(msg -> ctx.getSource().sendFeedback(msg))))
                    .then(ClientCommandManager.literal("toggle")
                            .executes(ctx -> PvpHQCommands.toggle(msg -> ctx.getSource().sendFeedback(msg))))
                    .then(ClientCommandManager.literal("prefix")
                            .then(ClientCommandManager.argument("source", StringArgumentType.word())
                                    .suggests((ctx, builder) -> PvpHQCommands.suggestSources(builder))
                                    .executes(ctx -> PvpHQCommands.setSource(RankSlot.Kind.PREFIX,
                                            StringArgumentType.getString(ctx, "source"),
                                            msg -> ctx.getSource().sendFeedback(msg)))))
                    .then(ClientCommandManager.literal("suffix")
                            .then(ClientCommandManager.argument("source", StringArgumentType.word())
                                    .suggests((ctx, builder) -> PvpHQCommands.suggestSources(builder))
                                    .executes(ctx -> PvpHQCommands.setSource(RankSlot.Kind.SUFFIX,
                                            StringArgumentType.getString(ctx, "source"),
                                            msg -> ctx.getSource().sendFeedback(msg)))))
                    .then(ClientCommandManager.literal("kit")
                            .then(ClientCommandManager.argument("kit", StringArgumentType.word())
                                    .suggests((ctx, builder) -> PvpHQCommands.suggestKits(builder))
                                    .executes(ctx -> PvpHQCommands.setKit(
                                            StringArgumentType.getString(ctx, "kit"),
                                            msg -> ctx.getSource().sendFeedback(msg)))))
                    .then(ClientCommandManager.argument("player", StringArgumentType.word())
                            .executes(ctx -> {
                                PvpHQCommands.lookup(StringArgumentType.getString(ctx, "player"),
                                        msg -> ctx.getSource().sendFeedback(msg));
                                // Any word that matches no subcommand reaches lookup here. Its
                                // result is ignored and the command returns 1.
                                return 1;
                            })));
        });

        PvpHQTagger.LOGGER.info("Fabric-Client initialisiert");
    }

    /**
     * Adapter passed to PvpHQClient.init. Each call reads the current loader or client instance
     * rather than keeping a reference.
     */
    private static final class FabricPlatform implements PvpHQPlatform {

        @Override
        public Path configDirectory() {
            return FabricLoader.getInstance().getConfigDir();
        }

        @Override
        public void sendClientMessage(class_2561 message) {
            class_310 minecraft = class_310.method_1551();
            // While field_1724 is null the message is dropped without an error. The false flag is
            // passed through to method_7353 unchanged.
            if (minecraft.field_1724 != null) {
                minecraft.field_1724.method_7353(message, false);
            }
        }
    }
}
