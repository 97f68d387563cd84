/*
 * Bootstraps the mod on both sides. It registers the server config and network payloads on the mod
 * event bus. It then hooks the game event bus so the shared ServerVoiceManager.INSTANCE is
 * initialised with the running server, shut down when the server stops, handed the command
 * dispatcher and ticked. It also lets VoiceMessagePermissions register its permission nodes.
 */
package com.sollezo.voicemessage;

import com.mojang.logging.LogUtils;
import com.sollezo.voicemessage.config.ServerConfig;
import com.sollezo.voicemessage.network.VoiceMessageNetwork;
import com.sollezo.voicemessage.server.ServerVoiceManager;
import com.sollezo.voicemessage.server.VoiceMessagePermissions;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

@Mod(VoiceMessage.MODID)
public class VoiceMessage {

    /**
     * The client entry point reuses this id, so both classes load as one mod.
     */
    public static final String MODID = "voicemessage";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The loader constructs this once and passes the mod's own bus. Payload registration goes on
     * that bus, while server runtime events go on NeoForge.EVENT_BUS.
     */
    public VoiceMessage(IEventBus modEventBus, ModContainer modContainer) {
        // 注册配置
        modContainer.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);

        // 注册网络包
        modEventBus.addListener(VoiceMessageNetwork::registerPayloads);

        // 注册事件监听
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        // Tick handling is a static method, so it reaches the manager without going through this
        // instance.
        NeoForge.EVENT_BUS.addListener(ServerVoiceManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(VoiceMessagePermissions::registerNodes);
    }

    private void onServerStarted(ServerStartedEvent event) {
        ServerVoiceManager.INSTANCE.init(event.getServer());
    }

    private void onServerStopping(ServerStoppingEvent event) {
        ServerVoiceManager.INSTANCE.shutdown();
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        ServerVoiceManager.INSTANCE.registerCommands(event.getDispatcher());
    }
}
