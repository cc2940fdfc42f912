package uk.calnotra.android.airtraffic.game.vehicle;

import uk.calnotra.android.airtraffic.game.ControlGame;
import uk.calnotra.android.gametools.game.Updatable;
import uk.calnotra.android.gametools.maths.vectors.Vector2;

/**
 * Brings new vehicles in from off screen. The interval between two vehicles
 * runs from the start rate to the end rate as the number of landings counts
 * up to the speed-up range.
 */
public class VehicleSpawner implements Updatable, VehicleManager.VehicleEventListener {

	/** How far outside the screen vehicles appear, in pixels. */
	private static final float SPAWN_MARGIN = 40.0f;

	/** No vehicle appears this close to one that is still coming in. */
	private static final float SAFE_RADIUS = 60.0f;

	/** How many positions are tried for one vehicle before waiting for the next update. */
	private static final int MAX_ATTEMPTS = 8;

	private final VehicleManager mManager;
	private final VehicleFactory mFactory;
	private final float mHalfWidth;
	private final float mHalfHeight;
	private final long mSpawnRateStartMs;
	private final long mSpawnRateEndMs;
	private final int mSpeedupRange;

	private int mLandedCount;
	private float mSinceSpawnMs;

	private final Vector2 mPosition = Vector2.obtain();
	private final Vector2 mDirection = Vector2.obtain();

	/**
	 * @param manager the non-null manager to add the vehicles to.
	 * @param factory the non-null factory that makes them.
	 * @param width the width of the screen, in pixels.
	 * @param height the height of the screen, in pixels.
	 * @param spawnRateStartMs the interval between vehicles at the start.
	 * @param spawnRateEndMs the interval once the speed-up range is reached.
	 * @param speedupRange the number of landings over which the interval changes.
	 */
	public VehicleSpawner(VehicleManager manager, VehicleFactory factory,
			int width, int height, long spawnRateStartMs, long spawnRateEndMs,
			int speedupRange) {
		if (manager == null) {
			throw new NullPointerException("manager was null");
		}
		if (factory == null) {
			throw new NullPointerException("factory was null");
		}
		if (speedupRange <= 0) {
			throw new IllegalArgumentException("speedupRange was <= 0: " + speedupRange);
		}

		mManager = manager;
		mFactory = factory;
		mHalfWidth = width * 0.5f;
		mHalfHeight = height * 0.5f;
		mSpawnRateStartMs = spawnRateStartMs;
		mSpawnRateEndMs = spawnRateEndMs;
		mSpeedupRange = speedupRange;

		// The first vehicle comes at once.
		mSinceSpawnMs = spawnRateStartMs;
	}

	/**
	 * @return the current interval between two vehicles, in milliseconds.
	 */
	public long getSpawnIntervalMs() {
		final int landed = Math.min(mLandedCount, mSpeedupRange);
		return mSpawnRateStartMs + (mSpawnRateEndMs - mSpawnRateStartMs) * landed / mSpeedupRange;
	}

	@Override
	public void update(float seconds) {
		mSinceSpawnMs += seconds * 1000;

		if (mSinceSpawnMs >= getSpawnIntervalMs() && spawn()) {
			mSinceSpawnMs = 0;
		}
	}

	/**
	 * Places a new vehicle just off a random edge of the screen, heading for
	 * a point on it.
	 *
	 * @return false if no free position was found.
	 */
	private boolean spawn() {
		for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
			final float along = ControlGame.RND.nextFloat() * 1.6f - 0.8f;
			switch (ControlGame.RND.nextInt(4)) {
			case 0:
				mPosition.setTo(-mHalfWidth - SPAWN_MARGIN, along * mHalfHeight);
				break;
			case 1:
				mPosition.setTo(mHalfWidth + SPAWN_MARGIN, along * mHalfHeight);
				break;
			case 2:
				mPosition.setTo(along * mHalfWidth, -mHalfHeight - SPAWN_MARGIN);
				break;
			default:
				mPosition.setTo(along * mHalfWidth, mHalfHeight + SPAWN_MARGIN);
				break;
			}

			if (mManager.isValidSpawnLocation(mPosition, SAFE_RADIUS)) {
				// Head for a random point in the middle half of the screen.
				mDirection.setTo((ControlGame.RND.nextFloat() - 0.5f) * mHalfWidth,
						(ControlGame.RND.nextFloat() - 0.5f) * mHalfHeight)
						.subtract(mPosition);

				final Vehicle vehicle = mFactory.createRandomVehicle();
				vehicle.startWanderingAt(mPosition, mDirection);
				mManager.addVehicle(vehicle);
				return true;
			}
		}

		return false;
	}

	@Override
	public void onVehicleLanded() {
		mLandedCount++;
	}

	@Override
	public void onVehicleCollision(Vehicle a, Vehicle b) {
	}
}
