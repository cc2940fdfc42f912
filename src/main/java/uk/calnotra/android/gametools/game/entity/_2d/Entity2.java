package uk.calnotra.android.gametools.game.entity._2d;

import uk.calnotra.android.gametools.game.Updatable;
import uk.calnotra.android.gametools.graphics._2d.CanvasDrawable;

/**
 * The base of a two dimensional game entity: something that is updated
 * every frame and draws itself on a canvas.
 *
 */
public abstract class Entity2 implements Updatable, CanvasDrawable {
}
