/*
 * Turns a touch gesture into the route that one vehicle follows, and reports when that route
 * reaches a landing zone the vehicle may use. offerPoint buffers thinned touch points. Each update
 * checks the buffer against the allowed landing zones, then smooths it into quadratic curves
 * appended to an Android Path. Position, angle and length are read by distance through a
 * PathMeasure that is rebuilt lazily after each change. Points are accepted only until the gesture
 * ends or the path lands.
 */
package uk.calnotra.android.airtraffic.game.vehicle;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.ArrayList;
import java.util.Set;

import uk.calnotra.android.airtraffic.game.InputManager;
import uk.calnotra.android.airtraffic.game.LandingZone;
import uk.calnotra.android.gametools.collections.FloatArrayList;
import uk.calnotra.android.gametools.collections.FloatList;
import uk.calnotra.android.gametools.collections.PrimitiveCollections;
import uk.calnotra.android.gametools.collision.BoundingCircle;
import uk.calnotra.android.gametools.collision.BoundingVolume;
import uk.calnotra.android.gametools.game.Updatable;
import uk.calnotra.android.gametools.graphics._2d.CanvasDrawable;
import uk.calnotra.android.gametools.maths.vectors.MutableV2;
import uk.calnotra.android.gametools.maths.vectors.V2;
import uk.calnotra.android.gametools.maths.vectors.Vector2s;
import uk.calnotra.android.gametools.path.DistancePath2Iterator;
import uk.calnotra.android.gametools.path.Path2;
import uk.calnotra.android.gametools.path.Path2Iterator;

public class VehiclePath
implements Path2, CanvasDrawable, Updatable {
	
	private static final String TAG_POINTS = "+Point";
	
	/**
	 * A new point is dropped when it lies within this many units of the last buffered point on
	 * both axes.
	 */
	private static final float MIN_POINT_DELTA = 8;
	
	private FloatList mPointBuffer; //tmp buffer for storing points between re-calculations of Path
	/**
	 * A read-only view of mPointBuffer that is handed to landing zones, so they can see the points
	 * but not change them.
	 */
	private FloatList mUnmodifiablePointBuffer;
	private Path mPath;
	/**
	 * Reused as output for PathMeasure.getPosTan to avoid allocating on every query.
	 */
	private final float mTmp[] = new float[2];
	/**
	 * Read only through getPathMeasure, which attaches mPath when mIsPathSetOnMeasure is false.
	 */
	private PathMeasure mMeasureDontAccessDirectlyKthxbye;
	private boolean mIsPathSetOnMeasure;
	private boolean mIsUnderCreation;
	private boolean mHasLanded;
	private boolean mHasLeftInitialRadius;
	/**
	 * A circle centred on the vehicle's start position, with twice its bounding radius. Touches
	 * inside it are ignored until the finger first leaves it.
	 */
	private final BoundingCircle mInitialRadius;
	private final ArrayList<LandingZone> mLandingZones;
	private final InputManager mInputManager;
	
	public boolean isUnderCreation() {
		return mIsUnderCreation;
	}
	
	public void onEndOfGesture() {
		mIsUnderCreation = false;
	}
	
	public boolean isLanded() {
		return mHasLanded;
	}
	
	public VehiclePath(Vehicle v, Set<LandingZone> landingZones, InputManager manager) {
		if (v == null) {
			throw new NullPointerException("vehicle was null");
		}
		
		if (landingZones == null) {
			throw new NullPointerException("landingZones was null");
		}
		
		if (manager == null) {
			throw new NullPointerException("manager was null");
		}
		
		mLandingZones = new ArrayList<LandingZone>();
		
		// Keeps only the zones whose id name is among the vehicle's landing tags, so the path can
		// land only where this vehicle may.
		Set<String> vehicleTags = v.getCanLandOnTags();
		for (LandingZone lz : landingZones) {
			if (vehicleTags.contains(lz.getIdName())) {
				mLandingZones.add(lz);
			}
		}
		
		mHasLeftInitialRadius = false;
		mInitialRadius = new BoundingCircle(v.getPosition(), v.getBounds().asBoundingCircle().getRadius() * 2);
		mPath = new Path();
		mMeasureDontAccessDirectlyKthxbye = new PathMeasure();
		mIsPathSetOnMeasure = false;
		
		mHasLanded = false;
		mIsUnderCreation = true;
		
		mInputManager = manager;
		
		final V2 pos = v.getPosition();
		final float x = pos.getX();
		final float y = pos.getY();
		
		// The path starts at the vehicle, but that start point is not placed in the buffer. The
		// first curve begins at the first touch outside the initial circle.
		mPath.moveTo(x, y);
		
		mPointBuffer = new FloatArrayList(64);
		mUnmodifiablePointBuffer = PrimitiveCollections.unmodifiableFloatList(mPointBuffer);
	}
	
	public void offerPoint(float x, float y) {
		if (mHasLanded) {
			throw new IllegalStateException("The path has landed, can't append more points now.");
		}
		
		if (!mIsUnderCreation) {
			throw new IllegalStateException("The path has been notified that the gesture creating it has ended. Can no longer add further points.");
		}
		
		// The first point outside the circle is always accepted. Later points must be far enough
		// from the last buffered one.
		if (!mHasLeftInitialRadius) {
			if (mInitialRadius.containsPoint(x, y)) {
				return;
			}
			
			mHasLeftInitialRadius = true;
		} else {
			int pbSize = mPointBuffer.size();
			// Once the buffer holds more than 100 floats (50 points), further points are dropped
			// until update commits them. Reading pbSize - 2 is valid because a committed buffer
			// keeps its last point.
			if (pbSize > 100 || Math.abs(mPointBuffer.get(pbSize - 2) - x) <= MIN_POINT_DELTA && Math.abs(mPointBuffer.get(pbSize - 1) - y) <= MIN_POINT_DELTA) {
				return;
			}
		}

		assert(mPointBuffer.size() % 2 == 0);
		
		mPointBuffer.add(x);
		mPointBuffer.add(y);

		assert(!mPointBuffer.isEmpty());
		assert(mPointBuffer.size() % 2 == 0);
	}
	
	@Override
	public void update(float delta) {
		// Runs only when there are at least two points (four floats). After a commit just one
		// point is left, so nothing more happens until a new point is offered.
		if (mPointBuffer.size() > 2) {
			BoundingVolume bounds = createNewPointsBoundingVolume();
			
			for (int i = 0, limit = mLandingZones.size(); i < limit; i++) {
				LandingZone lz = mLandingZones.get(i);
				// An index above -1 marks the x float of the point where the path lands.
				int index = lz.pathLands(mUnmodifiablePointBuffer, bounds);
				
				if (index > -1) {
					/* We have a landing */
					mHasLanded = true;
					onEndOfGesture();
					mInputManager.onPathLanded();
					
					/* Drop the points after the landing index and append the landing zone's points */
					V2[] terminators = lz.getLandPoints();
					
					// Keeps floats 0 to index + 1. For index 4 that keeps six floats, that is
					// three points, and then the landing zone's points are appended.
					for (int k = mPointBuffer.size() - 1; k > index + 1 ; k--) {
						mPointBuffer.remove(k);
					}
					
					for (int k = 0; k < terminators.length; k++) {
						mPointBuffer.add(terminators[k].getX());
						mPointBuffer.add(terminators[k].getY());
					}
					
					/* We've done the above, so break out of the landing zone loop as only one can be landed on */
					break;
				}
			}
			
			commitPointBufferToPath();
		}
	}
	
	private BoundingVolume createNewPointsBoundingVolume() {
		float minX = Float.MAX_VALUE,
			  maxX = -Float.MAX_VALUE,
			  minY = Float.MAX_VALUE,
			  maxY = -Float.MAX_VALUE;
		
		assert(mPointBuffer.size() % 2 == 0);
		
		for (int i = 0, limit = mPointBuffer.size(); i < limit; i += 2) {
			final float x = mPointBuffer.get(i);
			final float y = mPointBuffer.get(i + 1);
			
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		
		/* Bounding circle creation */
		final float halfWidth  = (maxX - minX) / 2;
		final float halfHeight = (maxY - minY) / 2;
		final float radius = (float) Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight);
		
		// The circle is centred on the bounding box with radius half its diagonal, so it holds the
		// corners too. For x 0..10 and y 0..4 that gives centre (5,2) and radius sqrt(29).
		return new BoundingCircle(minX + halfWidth, minY + halfHeight, radius);
	}

	/**
	 * Each buffered point becomes the control point of a quadratic curve that ends at the midpoint
	 * to the next point, which smooths the corners. A segment from (0,0) to (10,0) ends at (5,0).
	 * The last point stays in the buffer as the control for the next commit, so the drawn path
	 * always stops short of it.
	 */
	private void commitPointBufferToPath() {
		if(mPointBuffer.size() >= 4) {
			float previousX = mPointBuffer.get(0);
			float previousY = mPointBuffer.get(1);
			float x;
			float y;
			
			assert(mPointBuffer.size() % 2 == 0);
			
			for (int i = 2, limit = mPointBuffer.size(); i < limit; i+=2) {
				x = mPointBuffer.get(i);
				y = mPointBuffer.get(i + 1);

				mPath.quadTo(
					previousX,
					previousY,
					(previousX + x) / 2,
					(previousY + y) / 2
				);
				
				previousX = x;
				previousY = y;
			}

			mPointBuffer.clear();
			mPointBuffer.add(previousX);
			mPointBuffer.add(previousY);
			
			assert(mPointBuffer.size() == 2);
			
			//the path changed, so the measure must be rebuilt on next access
			mMeasureDontAccessDirectlyKthxbye.setPath(null, false);
			mIsPathSetOnMeasure = false;
		}
	}

	@Override
	public float getAngle(float distance) {
		PathMeasure path = getPathMeasure();
		path.getPosTan(distance, null, mTmp);
		return Vector2s.angleOf(mTmp[0], mTmp[1]);
	}

	@Override
	public void getPosition(float distance, MutableV2<?> dest) {
		PathMeasure path = getPathMeasure();
		// getPosTan returns false when the measure has no usable path, for example before any
		// curve is committed. The vehicle then stays at its starting position.
		if (path.getPosTan(distance, mTmp, null)) {
			dest.setTo(mTmp[0], mTmp[1]);
		} else {
			dest.setTo(mInitialRadius.getPosition());
		}
	}

	@Override
	public float getLength() {
		PathMeasure path = getPathMeasure();
		return path.getLength();
	}

	/**
	 * Every position, angle and length query goes through here, so the measure always reflects the
	 * latest commit.
	 */
	private final PathMeasure getPathMeasure() {
		if (!mIsPathSetOnMeasure) {
			mMeasureDontAccessDirectlyKthxbye.setPath(mPath, false);
		}
		
		mIsPathSetOnMeasure = true;
		
		return mMeasureDontAccessDirectlyKthxbye;
	}

	/**
	 * Shared by every path. Only IDLE takes its alpha from the caller, set just before each draw.
	 */
	private static final Paint IN_CREATION = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint IDLE = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	static { //HACK a quick prototype hack, get away with murder :-D
		IN_CREATION.setColor(0xFFFFFFFF);
		IN_CREATION.setStrokeWidth(4.0f);
		IN_CREATION.setStyle(Paint.Style.STROKE);
		// Draws a path still being drawn as a 4-wide dashed line, 6 on and 3 off. A finished path
		// is drawn as a solid 2-wide line.
		IN_CREATION.setPathEffect(new DashPathEffect(new float[]{6.0f, 3.0f}, 0.0f));
	
		IDLE.setColor(0xFFFFFFFF);
		IDLE.setStrokeWidth(2.0f);
		IDLE.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	public void draw(Canvas canvas, Paint tempPaint) {
		IDLE.setAlpha(tempPaint.getAlpha());
		
		canvas.drawPath(mPath, mIsUnderCreation ? IN_CREATION : IDLE);
		
	}

	@Override
	public Path2Iterator iterator() {
		// The iterator walks this path by distance, using getPosition, getAngle and getLength.
		return new DistancePath2Iterator(this);
	}
}
