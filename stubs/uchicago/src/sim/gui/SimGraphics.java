/*
 * Stand-in for the RePast 3 toolkit (no registry serves it): just what this project calls.
 */
package uchicago.src.sim.gui;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * What a layer draws with: the surface's graphics and its current size.
 */
public class SimGraphics {
    private final Graphics2D graphics;
    private final int width;
    private final int height;

    SimGraphics(Graphics2D graphics, int width, int height) {
        this.graphics = graphics;
        this.width = width;
        this.height = height;
    }

    public Graphics2D getGraphics() {
        return graphics;
    }

    public int getDisplayWidth() {
        return width;
    }

    public int getDisplayHeight() {
        return height;
    }

    /** Draws a line from (x1, y1) to (x2, y2). */
    public void drawLink(Color colour, int x1, int x2, int y1, int y2) {
        graphics.setColor(colour);
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Fills a rounded rectangle over the drawing area. Nothing in the project gives a drawing
     * position, so the area is the whole surface.
     */
    public void drawFastRoundRect(Color colour) {
        graphics.setColor(colour);
        graphics.fillRoundRect(0, 0, width, height, width / 4, height / 4);
    }
}
