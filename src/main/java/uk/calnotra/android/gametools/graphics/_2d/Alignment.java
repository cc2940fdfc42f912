package uk.calnotra.android.gametools.graphics._2d;

/**
 * Where an image sits relative to the point it is drawn at.
 *
 */
public enum Alignment {

    /**
     * The centre of the image is at the point.
     */
    Center(0.5F, 0.5F);

    /**
     * The fraction of the width that lies left of the point.
     */
    private final float mFractionLeft;

    /**
     * The fraction of the height that lies above the point.
     */
    private final float mFractionAbove;

    /**
     * Constructs an {@link Alignment}.
     *
     * @param fractionLeft the fraction of the width left of the point.
     * @param fractionAbove the fraction of the height above the point.
     */
    private Alignment(float fractionLeft, float fractionAbove) {
        mFractionLeft = fractionLeft;
        mFractionAbove = fractionAbove;
    }

    /**
     * Get the X coordinate, relative to the point, of the left edge of an
     * image.
     *
     * @param width the width of the image.
     * @return the X offset of the left edge, e.g. -50 for a centred image 100
     *         wide.
     */
    public float getLeft(float width) {
        return -width * mFractionLeft;
    }

    /**
     * Get the Y coordinate, relative to the point, of the top edge of an
     * image.
     *
     * @param height the height of the image.
     * @return the Y offset of the top edge, e.g. -25 for a centred image 50
     *         high.
     */
    public float getTop(float height) {
        return -height * mFractionAbove;
    }
}
