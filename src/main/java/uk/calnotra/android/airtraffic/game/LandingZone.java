package uk.calnotra.android.airtraffic.game;

import uk.calnotra.android.gametools.collections.FloatList;
import uk.calnotra.android.gametools.collision.BoundingCircle;
import uk.calnotra.android.gametools.collision.BoundingVolume;
import uk.calnotra.android.gametools.maths.vectors.V2;

/**
 * A circular area that vehicles with a matching tag can land in. A path
 * that reaches the zone is finished with the zone's landing points: the
 * approach, then the touchdown point.
 */
public class LandingZone {

	private final String mIdName;
	private final BoundingCircle mBounds;
	private final V2[] mLandPoints;

	/**
	 * @param idName the non-null tag that vehicles landing here carry.
	 * @param position the non-null centre of the zone.
	 * @param radius the radius of the zone.
	 * @param landPoints the non-null points that finish a landed path.
	 */
	public LandingZone(String idName, V2 position, float radius, V2[] landPoints) {
		if (idName == null) {
			throw new NullPointerException("idName was null");
		}
		if (landPoints == null) {
			throw new NullPointerException("landPoints was null");
		}

		mIdName = idName;
		mBounds = new BoundingCircle(position, radius);
		mLandPoints = landPoints;
	}

	/**
	 * @return the centre of the zone.
	 */
	public V2 getPosition() {
		return mBounds.getPosition();
	}

	/**
	 * @return the tag of this zone.
	 */
	public String getIdName() {
		return mIdName;
	}

	/**
	 * @return the points appended to a path that lands here.
	 */
	public V2[] getLandPoints() {
		return mLandPoints;
	}

	/**
	 * Finds the first point of a path that lies in this zone.
	 *
	 * @param points the path's points as x, y pairs.
	 * @param pointsBounds a volume that holds all the points.
	 * @return the index of the x of the first point in the zone, or -1 if
	 *         no point is in it.
	 */
	public int pathLands(FloatList points, BoundingVolume pointsBounds) {
		if (!mBounds.intersects(pointsBounds)) {
			return -1;
		}

		for (int i = 0, limit = points.size() - 1; i < limit; i += 2) {
			if (mBounds.containsPoint(points.get(i), points.get(i + 1))) {
				return i;
			}
		}

		return -1;
	}
}
