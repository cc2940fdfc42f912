package uk.calnotra.android.gametools.collision;

/**
 * A shape that encloses an object, used for collision detection.
 */
public interface BoundingVolume {
	/**
	 * Tests whether this volume and another overlap.
	 * 
	 * @param other the other volume. Must not be null.
	 * @return true if the two volumes overlap.
	 * 
	 * @throws NullPointerException if {@code other} is null.
	 */
	public boolean intersects(BoundingVolume other);
	
	/**
	 * @return a {@link BoundingCircle} enclosing this volume. Will not be null.
	 */
	public BoundingCircle asBoundingCircle();
}
