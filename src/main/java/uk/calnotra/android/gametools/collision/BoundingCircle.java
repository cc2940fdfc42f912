package uk.calnotra.android.gametools.collision;

import uk.calnotra.android.gametools.maths.vectors.V2;
import uk.calnotra.android.gametools.maths.vectors.Vector2;

/**
 * A circular {@link BoundingVolume}: a centre and a radius.
 */
public class BoundingCircle implements BoundingVolume {
	/**
	 * The centre of the circle. Owned by this circle: positions handed in are copied.
	 */
	private final Vector2 mPosition;
	
	/**
	 * The radius of the circle. Never negative.
	 */
	private float mRadius;
	
	/**
	 * Create a new {@link BoundingCircle}.
	 * 
	 * @param x the X component of the centre.
	 * @param y the Y component of the centre.
	 * @param radius the radius. Must not be negative.
	 * 
	 * @throws IllegalArgumentException if {@code radius} is negative.
	 */
	public BoundingCircle(float x, float y, float radius) {
		checkRadius(radius);
		
		mPosition = Vector2.obtain(x, y);
		mRadius = radius;
	}
	
	/**
	 * Create a new {@link BoundingCircle} with the centre and radius of another.
	 * 
	 * @param other the circle to copy. Must not be null.
	 * 
	 * @throws NullPointerException if {@code other} is null.
	 */
	public BoundingCircle(BoundingCircle other) {
		if (other == null) {
			throw new NullPointerException("other was null");
		}
		
		mPosition = Vector2.obtain(other.mPosition);
		mRadius = other.mRadius;
	}
	
	/**
	 * Create a new {@link BoundingCircle}. The position is copied, so later changes to
	 * {@code position} do not move the circle.
	 * 
	 * @param position the centre. Must not be null.
	 * @param radius the radius. Must not be negative.
	 * 
	 * @throws NullPointerException if {@code position} is null.
	 * @throws IllegalArgumentException if {@code radius} is negative.
	 */
	public BoundingCircle(V2 position, float radius) {
		if (position == null) {
			throw new NullPointerException("position was null");
		}
		checkRadius(radius);
		
		mPosition = Vector2.obtain(position);
		mRadius = radius;
	}
	
	/**
	 * @param radius a radius to check.
	 * 
	 * @throws IllegalArgumentException if {@code radius} is negative.
	 */
	private static void checkRadius(float radius) {
		if (radius < 0) {
			throw new IllegalArgumentException("radius was negative: " + radius);
		}
	}
	
	/**
	 * @return the centre of this circle. Will not be null. It changes when the circle is moved.
	 */
	public V2 getPosition() {
		return mPosition;
	}
	
	/**
	 * Move this circle. The position is copied.
	 * 
	 * @param position the new centre. Must not be null.
	 * 
	 * @throws NullPointerException if {@code position} is null.
	 */
	public void setPosition(V2 position) {
		if (position == null) {
			throw new NullPointerException("position was null");
		}
		
		mPosition.setTo(position);
	}
	
	/**
	 * @return the radius of this circle.
	 */
	public float getRadius() {
		return mRadius;
	}
	
	/**
	 * @param radius the new radius. Must not be negative.
	 * 
	 * @throws IllegalArgumentException if {@code radius} is negative.
	 */
	public void setRadius(float radius) {
		checkRadius(radius);
		
		mRadius = radius;
	}
	
	/**
	 * Tests whether a point lies within this circle, the edge included.
	 * 
	 * @param x the X component of the point.
	 * @param y the Y component of the point.
	 * @return true if the point is no further from the centre than the radius.
	 */
	public boolean containsPoint(float x, float y) {
		final float dX = x - mPosition.x;
		final float dY = y - mPosition.y;
		
		// Squared on both sides, so no square root is taken.
		return dX * dX + dY * dY <= mRadius * mRadius;
	}
	
	/**
	 * Two circles intersect when their centres are closer than the sum of their radii; circles
	 * that only touch do not. Any other volume is tested through its bounding circle.
	 */
	@Override
	public boolean intersects(BoundingVolume other) {
		if (other == null) {
			throw new NullPointerException("other was null");
		}
		
		final BoundingCircle circle = other.asBoundingCircle();
		final float radii = mRadius + circle.mRadius;
		
		return mPosition.squareDistanceTo(circle.mPosition) < radii * radii;
	}
	
	@Override
	public BoundingCircle asBoundingCircle() {
		return this;
	}
}
