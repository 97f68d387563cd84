/*
 * Once per frame, after the GUI is drawn, this reads ClientVoiceManager.INSTANCE. While a
 * recording is active, it draws a bordered bar whose green part shrinks with the remaining
 * fraction, and above it the remaining seconds. Drawing stops as soon as recording ends.
 */
package com.sollezo.voicemessage.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** Draws a countdown bar at the top of the screen while a voice message is being recorded. */
@EventBusSubscriber(modid = "voicemessage", value = Dist.CLIENT)
public final class RecordingHud {

    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 10;

    private RecordingHud() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        ClientVoiceManager manager = ClientVoiceManager.INSTANCE;
        if (manager == null || !manager.isRecording()) {
            return;
        }

        GuiGraphics gui = event.getGuiGraphics();
        Minecraft mc = Minecraft.getInstance();
        // Example: a GUI width of 427 gives centerX 213 and x = 213 - 91 = 122.
        int centerX = gui.guiWidth() / 2;
        int x = centerX - BAR_WIDTH / 2;
        int y = 14;

        float remaining = manager.remainingFraction();
        // The fills are drawn in order: border first, then background, then the green fill, each
        // over the last. Reordering them would hide the bar.
        gui.fill(x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, 0xFF000000);
        gui.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0xFF303030);

        // Example: a fraction of 0.59 gives round(182 * 0.59) = 107 pixels of green.
        int fill = Math.round(BAR_WIDTH * remaining);
        if (fill > 0) {
            gui.fill(x, y, x + fill, y + BAR_HEIGHT, 0xFF55FF55);
        }

        long remainingMs = manager.remainingMillis();
        long seconds = remainingMs / 1000L;
        // Tenths are truncated, so 17760 ms shows as 17.7.
        long tenths = (remainingMs % 1000L) / 100L;
        String text = String.format("\u25cf REC %d.%ds", seconds, tenths);
        // The label is centred 10 pixels above the bar's top edge.
        gui.drawCenteredString(mc.font, text, centerX, y - 10, 0xFFFFFFFF);
    }
}
