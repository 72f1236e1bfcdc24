/*
 * Shows a pickup or bonus effect at a map position. start picks one of six states, which fixes its
 * size, sheet and frame column; updateFrame animates it and ends it once it drops below the view,
 * and paint draws it. pickUp ends the effect, sets itemKind and, for states 2 to 5, spawns a label
 * carrying that state's value. States 0 and 1 also draw a blinking Enter prompt with two wedge
 * marks above the sprite.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class TimedEffect extends BaseSprite {

    /**
     * One row per state: index into sheets, itemKind, index into columns.
     */
    private static final byte[][] stateTable = {new byte[]{0, 0, 0}, new byte[]{1, 1, 0}, new byte[]{2, 2, 0}, new byte[]{2, 3, 1}, new byte[]{2, 4, 2}, new byte[]{2, 5, 3}};
    public byte itemKind;
    private static final byte[] sheets = {17, 18, 20};
    public static final byte[] columns = {0, 1, 2, 3};
    private static final byte[] widths = {34, 44, 19, 19, 19, 16};
    private static final byte[] heights = {47, 57, 15, 15, 15, 19};
    /**
     * Label id per state used by pickUp; -1 means no label.
     */
    private static final byte[] labelStates = {-1, -1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static final short[] values = {500, 1000, 30, 30, 60, 60};
    private int colorIndex;
    private int blinkCounter;
    private int[] colors = {16711680, 16776960, 255, 255, 16711680, 16776960};

    public TimedEffect(GameCanvas game) {
        this.game = game;
        this.input = GameCanvas.input;
    }

    public void start(byte state, int posX, int posY) {
        this.state = state;
        this.posX = posX;
        this.posY = posY;
        this.alive = 1;
        frameIndex = 0;
        this.width = widthOf();
        this.height = heightOf();
    }

    public byte widthOf() {
        return widths[this.state];
    }

    public byte heightOf() {
        return heights[this.state];
    }

    public void pickUp() {
        this.itemKind = stateTable[this.state][1];
        // States 0 and 1 spawn no label and only end the effect.
        if (labelStates[this.state] != -1) {
            this.game.spawnLabel(labelStates[this.state], posX, posY, values[this.state], this.state);
        }
        this.alive = 0;
    }

    /**
     * Passes the frame count of the same sheet and column that paint draws from.
     */
    public void updateFrame() {
        checkOffscreen();
        advanceFrame(this.input.frames[sheets[stateTable[this.state][0]]][columns[stateTable[this.state][2]]].length);
    }

    public void checkOffscreen() {
        if (posY > GameCanvas.cameraY + GameCanvas.SCREEN_HEIGHT) {
            this.alive = 0;
        }
    }

    public boolean isDone() {
        if (this.alive == 0) {
            return true;
        }
        return false;
    }

    /**
     * Draws a four-row wedge that widens upward from its tip at (x, y) and is 7 pixels wide at the
     * top.
     */
    private void drawCross(Graphics graphics, int x, int y) {
        graphics.drawLine(x, y, x, y);
        graphics.drawLine(x - 1, y - 1, x + 1, y - 1);
        graphics.drawLine(x - 2, y - 2, x + 2, y - 2);
        graphics.drawLine(x - 3, y - 3, x + 3, y - 3);
    }

    /**
     * The text changes colour each frame because blinkCounter runs 1 to 10 and then 0; only the
     * step from 10 to 0 repeats a colour. colorIndex cycles 0, 1, 2, and the lower mark uses
     * colors[colorIndex + 3]. Anchor 17 is horizontal centre plus top.
     */
    public void drawEnterPrompt(Graphics graphics) {
        graphics.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
        this.blinkCounter++;
        if (this.blinkCounter > 10) {
            this.blinkCounter = 0;
        }
        if (this.blinkCounter % 2 == 0) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(16776960);
        }
        graphics.drawString("Enter", posX - GameCanvas.cameraX, ((posY - GameCanvas.cameraY) - this.height) - 30, 17);
        if (this.colorIndex < 2) {
            this.colorIndex++;
        } else {
            this.colorIndex = 0;
        }
        for (int side = 0; side < 2; side++) {
            if (side == 0) {
                graphics.setColor(this.colors[this.colorIndex]);
            } else {
                graphics.setColor(this.colors[this.colorIndex + 3]);
            }
            drawCross(graphics, posX - GameCanvas.cameraX, ((((posY - GameCanvas.cameraY) - this.height) - 15) + (side * 7)) + 2);
        }
    }

    public void paint(Graphics graphics) {
        drawSprite(graphics, this.input.frames[sheets[stateTable[this.state][0]]][columns[stateTable[this.state][2]]][frameIndex], posX, posY, sheets[stateTable[this.state][0]]);
        if (this.state == 0 || this.state == 1) {
            drawEnterPrompt(graphics);
        }
    }
}
