/*
 * Client-only companion to the common mod class under the same id. It registers the client config
 * with a generic config screen, key bindings, and game-bus handlers for login, logout and client
 * ticks. It creates the ClientVoiceManager instance during client setup.
 */
package com.sollezo.voicemessage;

import com.sollezo.voicemessage.client.ClientVoiceManager;
import com.sollezo.voicemessage.client.KeyBindings;
import com.sollezo.voicemessage.config.ClientConfig;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Dist.CLIENT keeps this class from loading on a dedicated server.
 */
@Mod(value = VoiceMessage.MODID, dist = Dist.CLIENT)
public class VoiceMessageClient {

    public VoiceMessageClient(IEventBus modEventBus, ModContainer container) {
        // 注册客户端配置
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);

        // 注册客户端事件
        modEventBus.addListener(this::clientSetup);
        modEventBus.addListener(KeyBindings::register);

        // 注册NeoForge事件 - 游戏内事件总线
        NeoForge.EVENT_BUS.addListener(ClientVoiceManager::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(ClientVoiceManager::onPlayerLogout);
        NeoForge.EVENT_BUS.addListener(ClientVoiceManager::onClientTick);

        // 注册配置界面工厂
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // ClientVoiceManager.INSTANCE is assigned only here, so it stays null until the client
        // setup event has fired.
        ClientVoiceManager.INSTANCE = new ClientVoiceManager();
    }
}
