package uk.calnotra.android.airtraffic.game.vehicle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.calnotra.android.airtraffic.game.ControlGame;
import uk.calnotra.android.gametools.graphics._2d.CanvasDrawable;

/**
 * Makes the vehicles of a level from the level's list of vehicle kinds. The
 * index of a kind in that list is the configuration index that a vehicle
 * saves, so that it can be recreated.
 */
public class VehicleFactory {

	/**
	 * One kind of vehicle: how it looks, how fast it flies and where it may land.
	 */
	public static final class VehicleKind {
		private final CanvasDrawable mDrawable;
		private final float mSpeed;
		private final Collection<String> mCanLandOnTags;

		/**
		 * @param drawable the non-null drawable of the vehicle.
		 * @param speed the speed in pixels a second.
		 * @param canLandOnTags the ids of the landing zones it may use.
		 */
		public VehicleKind(CanvasDrawable drawable, float speed, Collection<String> canLandOnTags) {
			if (drawable == null) {
				throw new NullPointerException("drawable was null");
			}

			mDrawable = drawable;
			mSpeed = speed;
			mCanLandOnTags = canLandOnTags;
		}
	}

	private final List<VehicleKind> mKinds;
	private final int mWidth;
	private final int mHeight;
	private VehicleManager mManager;

	/**
	 * @param kinds the non-null, non-empty kinds of vehicle.
	 * @param width the width of the game, in pixels.
	 * @param height the height of the game, in pixels.
	 */
	public VehicleFactory(List<VehicleKind> kinds, int width, int height) {
		if (kinds == null) {
			throw new NullPointerException("kinds was null");
		}
		if (kinds.isEmpty()) {
			throw new IllegalArgumentException("kinds was empty");
		}

		mKinds = new ArrayList<VehicleKind>(kinds);
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Called by the manager that the vehicles made from now on belong to.
	 */
	public void onBoundToManager(VehicleManager manager) {
		mManager = manager;
	}

	/**
	 * @return a new vehicle of a random kind, not yet moving.
	 */
	public Vehicle createRandomVehicle() {
		return createVehicle(ControlGame.RND.nextInt(mKinds.size()));
	}

	/**
	 * @param json the state saved by {@link Vehicle#addToJSON(JSONObject)}.
	 * @return the vehicle, restored to that state.
	 * @throws JSONException if the state is incomplete or names an unknown kind.
	 */
	public Vehicle recreateVehicle(JSONObject json) throws JSONException {
		final int index = json.getInt(Vehicle.JSON_KEY_CONFIG);
		if (index < 0 || index >= mKinds.size()) {
			throw new JSONException("Unknown vehicle configuration index: " + index);
		}

		final Vehicle vehicle = createVehicle(index);
		vehicle.initWithJSON(json);
		return vehicle;
	}

	private Vehicle createVehicle(int index) {
		if (mManager == null) {
			throw new IllegalStateException("The factory is not bound to a manager.");
		}

		final VehicleKind kind = mKinds.get(index);
		return new Vehicle(kind.mDrawable, kind.mSpeed, kind.mCanLandOnTags, index, mManager, mWidth, mHeight);
	}
}
