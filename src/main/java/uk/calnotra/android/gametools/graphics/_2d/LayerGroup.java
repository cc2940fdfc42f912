package uk.calnotra.android.gametools.graphics._2d;

/**
 * A {@link CanvasDrawable} made of named {@link Layer}s, drawn in a fixed
 * order.
 *
 */
public interface LayerGroup extends CanvasDrawable {

    /**
     * Get a layer by name.
     *
     * @param name the name of the layer.
     * @return the layer with that name, or null if there is none.
     */
    Layer get(String name);
}
