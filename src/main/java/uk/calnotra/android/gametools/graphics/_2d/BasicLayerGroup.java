package uk.calnotra.android.gametools.graphics._2d;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.calnotra.android.Pair;

/**
 * A {@link LayerGroup} with a fixed list of layers, drawn in the order they
 * were given, so that later layers appear over earlier ones.
 *
 */
public class BasicLayerGroup implements LayerGroup {

    /**
     * The layers, in drawing order.
     */
    private final List<Layer> mLayers;

    /**
     * The layers by name.
     */
    private final Map<String, Layer> mLayersByName;

    /**
     * Create a new {@link BasicLayerGroup}. The collection is copied; the
     * layers themselves are shared.
     *
     * @param layers pairs of a name and a layer, in drawing order. Must not be
     *            null, nor hold a null pair or layer. Where two layers share
     *            a name, {@link #get(String)} finds the first.
     *
     * @throws NullPointerException if {@code layers}, one of its pairs or one
     *             of their layers is null.
     */
    public BasicLayerGroup(Collection<Pair<String, Layer>> layers) {
        if (layers == null) {
            throw new NullPointerException("layers was null");
        }

        mLayers = new ArrayList<Layer>(layers.size());
        mLayersByName = new HashMap<String, Layer>();

        for (Pair<String, Layer> pair : layers) {
            if (pair == null) {
                throw new NullPointerException("layers contained a null pair");
            }

            final Layer layer = pair.second();
            if (layer == null) {
                throw new NullPointerException("layer was null: " + pair.first());
            }

            mLayers.add(layer);
            if (!mLayersByName.containsKey(pair.first())) {
                mLayersByName.put(pair.first(), layer);
            }
        }
    }

    @Override
    public Layer get(String name) {
        return mLayersByName.get(name);
    }

    /**
     * Draws each layer, in order, with the given paint.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0, size = mLayers.size(); i < size; i++) {
            mLayers.get(i).draw(canvas, paint);
        }
    }
}
