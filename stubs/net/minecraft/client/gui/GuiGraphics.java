// Stand-in for Minecraft, which no registry here serves: draws the HUD on an image.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D graphics;

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.graphics = image.createGraphics();
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Draws in an AWT font with no drop shadow and treats y as the text's top, unlike Minecraft's
     * drawCenteredString, which adds a shadow.
     */
    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        graphics.setFont(font);
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x - graphics.getFontMetrics().stringWidth(text) / 2, y + graphics.getFontMetrics().getAscent());
    }
}
