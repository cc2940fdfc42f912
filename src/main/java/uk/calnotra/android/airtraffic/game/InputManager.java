package uk.calnotra.android.airtraffic.game;

import android.view.MotionEvent;

import uk.calnotra.android.airtraffic.game.vehicle.Vehicle;
import uk.calnotra.android.airtraffic.game.vehicle.VehicleManager;
import uk.calnotra.android.airtraffic.game.vehicle.VehiclePath;
import uk.calnotra.android.airtraffic.game.vehicle.VehiclePathFactory;
import uk.calnotra.android.gametools.input.OnTouchListener;
import uk.calnotra.android.gametools.maths.vectors.Vector2;

/**
 * Turns the player's gestures into vehicle paths: a touch grabs the vehicle
 * under it and gives it a new path, and the moves that follow draw that path.
 */
public class InputManager implements OnTouchListener {

	private final VehicleManager mVehicleManager;
	private final VehiclePathFactory mPathFactory;
	private final float mHalfWidth;
	private final float mHalfHeight;
	private final Vector2 mTouchPoint = Vector2.obtain();

	/** The path being drawn, or null between gestures. */
	private VehiclePath mPath;

	/**
	 * @param vehicleManager the non-null manager of the vehicles to grab.
	 * @param pathFactory the non-null factory of the paths.
	 * @param halfWidth half the width of the screen; touches are moved by it
	 *            so that the origin is the centre.
	 * @param halfHeight half the height of the screen.
	 */
	public InputManager(VehicleManager vehicleManager,
			VehiclePathFactory pathFactory, float halfWidth, float halfHeight) {
		if (vehicleManager == null) {
			throw new NullPointerException("vehicleManager was null");
		}
		if (pathFactory == null) {
			throw new NullPointerException("pathFactory was null");
		}

		mVehicleManager = vehicleManager;
		mPathFactory = pathFactory;
		mHalfWidth = halfWidth;
		mHalfHeight = halfHeight;
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		final float x = event.getX() - mHalfWidth;
		final float y = event.getY() - mHalfHeight;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			endGesture();
			final Vehicle vehicle = mVehicleManager.grabVehicleAt(mTouchPoint.setTo(x, y));
			if (vehicle != null) {
				mPath = mPathFactory.createPath(vehicle, this);
				vehicle.startFollowingPath(mPath);
				mVehicleManager.setLandingZoneHighlightTags(vehicle.getCanLandOnTags());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPath != null) {
				mPath.offerPoint(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endGesture();
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the path being drawn when it reaches a landing zone: it takes
	 * no more points.
	 */
	public void onPathLanded() {
		mPath = null;
		mVehicleManager.setLandingZoneHighlightTags(null);
	}

	private void endGesture() {
		if (mPath != null) {
			mPath.onEndOfGesture();
			mPath = null;
		}
		mVehicleManager.setLandingZoneHighlightTags(null);
	}
}
