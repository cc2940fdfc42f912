package uk.calnotra.android.airtraffic.game.vehicle;

import java.util.Set;

import uk.calnotra.android.airtraffic.game.InputManager;
import uk.calnotra.android.airtraffic.game.LandingZone;

/**
 * Makes the paths that the player draws for vehicles, knowing the level's
 * landing zones.
 */
public class VehiclePathFactory {

	private final Set<LandingZone> mLandingZones;

	/**
	 * @param landingZones the non-null landing zones of the level.
	 */
	public VehiclePathFactory(Set<LandingZone> landingZones) {
		if (landingZones == null) {
			throw new NullPointerException("landingZones was null");
		}

		mLandingZones = landingZones;
	}

	/**
	 * @param vehicle the vehicle the path starts at.
	 * @param manager the input manager to tell when the path lands.
	 * @return a new path, under creation.
	 */
	public VehiclePath createPath(Vehicle vehicle, InputManager manager) {
		return new VehiclePath(vehicle, mLandingZones, manager);
	}
}
