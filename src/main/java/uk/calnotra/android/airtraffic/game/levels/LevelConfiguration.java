package uk.calnotra.android.airtraffic.game.levels;

import java.util.Collection;
import java.util.Set;

import uk.calnotra.android.Pair;
import uk.calnotra.android.airtraffic.game.LandingZone;
import uk.calnotra.android.airtraffic.game.vehicle.VehicleFactory;
import uk.calnotra.android.gametools.game.Updatable;
import uk.calnotra.android.gametools.graphics._2d.CanvasDrawable;
import uk.calnotra.android.gametools.graphics._2d.Layer;

/**
 * Everything needed to play one level on a display of a given size.
 */
public interface LevelConfiguration {

	/**
	 * @return the unique name of the level.
	 */
	public String getLevelName();

	/**
	 * @return the width of the game, in pixels.
	 */
	public int getWidth();

	/**
	 * @return the height of the game, in pixels.
	 */
	public int getHeight();

	/**
	 * @return the named layers in draw order, including BasicLayers named
	 *         "planes" and "plane-alerts".
	 */
	public Collection<Pair<String, Layer>> getLayers();

	/**
	 * @return the factory for the vehicles of this level.
	 */
	public VehicleFactory getVehicleFactory();

	/**
	 * @return the landing zones of this level.
	 */
	public Set<LandingZone> getLandingZones();

	/**
	 * @return one updatable that advances every animation of this level.
	 */
	public Updatable getUpdateable();

	/**
	 * @param key the name of a drawable in the level file.
	 * @return the drawable of that name, or null if there is none.
	 */
	public CanvasDrawable getCanvasDrawableForKey(String key);
}
