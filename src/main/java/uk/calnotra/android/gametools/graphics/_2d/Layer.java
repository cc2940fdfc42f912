package uk.calnotra.android.gametools.graphics._2d;

/**
 * One layer of a scene: a {@link CanvasDrawable} drawn over or under the
 * other layers of a {@link LayerGroup}.
 *
 */
public interface Layer extends CanvasDrawable {
}
