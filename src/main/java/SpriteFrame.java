import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame of a sprite, drawn as a region of an image.
 */
public final class SpriteFrame {
    /**
     * Source image the frame region is taken from.
     */
    private Image image;
    /**
     * unknown or unused.
     */
    public short auxC;
    /**
     * Offset x.
     */
    public short offsetX;
    /**
     * Offset y.
     */
    public short offsetY;
    /**
     * Region x.
     */
    public short regionX;
    /**
     * Region y.
     */
    public short regionY;
    /**
     * Region width.
     */
    public short width;
    /**
     * Region height.
     */
    public short height;
    /**
     * unknown or unused.
     */
    public short auxA;
    /**
     * unknown or unused.
     */
    public short auxB;
    /**
     * unknown or unused.
     */
    public short auxD;

    /**
     * Constructor.
     * Receives the image as argument to make it get cached in this object.
     *
     * @param image image to draw the frame from
     */
    public SpriteFrame(Image image) {
        this.image = image;
    }

    /**
     * Receives an array with the sprite information.
     *
     * @param data input data
     */
    public final void setData(final short[] data) {
        // data needs at least ten entries in this order, or indexing throws.
        offsetX = data[0];
        offsetY = data[1];
        regionX = data[2];
        regionY = data[3];
        width = data[4];
        height = data[5];
        auxA = data[6];
        auxB = data[7];
        auxC = data[8];
        auxD = data[9];
    }

    /**
     * Draws sub frame.
     *
     * @param graphics graphics
     * @param x        x position
     * @param y        y position
     * @param flag     flip/transform flags (0-->none)
     */
    public final void draw(final Graphics graphics, final int x, final int y, final int flag) {
        final int xOffset;
        final int yOffset;
        int xPos = x;
        int yPos = y;
        // Bit 2 (horizontal mirror in MIDP transforms) reflects the frame about x, so its left
        // edge becomes -(offsetX + width): offsetX -4 and width 10 span -4..6 and mirror to -6..4.
        xPos += (((flag & 2) == 0) ? offsetX : -(offsetX + width));
        // Bit 1 (vertical mirror) reflects the same way about y using height; flag 3 flips both
        // axes.
        yPos += (((flag & 1) == 0) ? offsetY : -(offsetY + height));
        xOffset = regionX;
        yOffset = regionY;
        final int frameWidth = width;
        final int frameHeight = height;

        // Frames with zero or negative size draw nothing.
        if (frameWidth > 0 && frameHeight > 0) {
            // The flag goes to drawRegion unchanged as its transform, but the offsets above look
            // only at bits 1 and 2.
            final int transform = flag;

            // TOP | LEFT
            final int anchor = 20;
            graphics.drawRegion(image, xOffset, yOffset, frameWidth, frameHeight, transform, xPos, yPos, anchor);
        }
    }

    /**
     * Gets the offset x, flipped if corresponds.
     *
     * @param flag flip/transform flags (0-->none)
     * @return offset x
     */
    public final int getOffsetX(final int flag) {
        // Must match the mirroring in draw so callers place things where the frame lands.
        return ((flag & 2) == 0) ? offsetX : -(offsetX + width);
    }

    /**
     * Gets the offset y, flipped if corresponds.
     *
     * @param flag flip/transform flags (0-->none)
     * @return offset y
     */
    public final int getOffsetY(final int flag) {
        return ((flag & 1) == 0) ? offsetY : -(offsetY + height);
    }

}
