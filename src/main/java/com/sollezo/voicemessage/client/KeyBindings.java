/*
 * Declares the single key mapping that ClientVoiceManager polls each tick to start and stop
 * recording. register must be called with the key-mapping registration event for the key to appear
 * in the controls menu.
 */
package com.sollezo.voicemessage.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** Holds the push-to-record key mapping registered in the {@code key.categories.voicemessage} category. */
public final class KeyBindings {

    public static final String CATEGORY = "key.categories.voicemessage";

    /**
     * Restricted to the in-game conflict context, so it does not clash with keys used only in
     * other contexts.
     */
    public static final KeyMapping RECORD = new KeyMapping(
            "key.voicemessage.record",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            86, // V
            CATEGORY
    );

    private KeyBindings() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(RECORD);
    }
}
