package uk.calnotra.android.gametools.collision;

import uk.calnotra.android.gametools.maths.vectors.MutableV2;
import uk.calnotra.android.gametools.maths.vectors.Vector2s;

/**
 * Static methods for doing some collision detection.
 */
public final class Collisions {
	private Collisions() { throw new AssertionError(); }
	
	/**
	 * For sensibly named argument.
	 * 
	 * @see #lineIntersection(float, float, float, float, float, float, float, float, MutableV2, boolean)
	 */
	public static final boolean ON_SEGMENT = true;
	/**
	 * For sensibly named argument.
	 * 
	 * @see #lineIntersection(float, float, float, float, float, float, float, float, MutableV2, boolean)
	 */
	public static final boolean ANYWHERE = false;
	/**
	 * Finds the point at which the line through AB and the line through CD intersect.
	 * 
	 * Assumes that the line is "valid", i.e.
	 * 
	 * - the length of segment (A, B) is not 0
	 * - A and B are different points to line segment (C, D)
	 * 
	 * The method fails an assertion if the line AB does not end up
	 * horizontal after rotating. If the second is not met the result
	 * is undefined.
	 * 
	 * @param destination The point to set with the intersection.
	 * @param onSegmentOnly If true, the point will only be set if the intersection
	 * 		lies within the line segment AB. If false the point will be set for any point
	 * 		on the line through AB.
	 * @return
	 * 		-1 where CD is parallel to AB, or where onSegmentOnly is set and the
	 * 		intersection is not within segment AB
	 * 		0 if the intersection lies on the line through AB but outside segment AB
	 * 		1 if the intersection lies within segment AB.
	 */
	public static final int lineIntersection(float ax, float ay, float bx, float by,
											  float cx, float cy, float dx, float dy,
											  MutableV2<?> destination,
											  boolean onSegmentOnly) {
		// Checked up front so a null destination fails before any maths runs.
		if (destination == null) {
			throw new NullPointerException("destination was null");
		}
		
		/*
		 * This algorithm works by moving A to the origin and rotating the points around it to line
		 * up AB with the x-axis. The line CD is then found where it crosses y = 0, and that x
		 * coordinate is rotated back to give the intersection point.
		 */
		
		float ab_length_adj = bx - ax;
		float ab_height_opp = by - ay;
		
		float aToC_adj = cx - ax;
		float aToC_opp = cy - ay;
		
		float aToD_adj = dx - ax;
		float aToD_opp = dy - ay;
		
		// Negated so that rotating by this angle brings AB onto the positive x-axis, with A at the
		// origin.
		float rotationAngleOfABfromYAxis = -Vector2s.angleOf(ab_length_adj, ab_height_opp);
		
		float cosRotationAngle = (float) Math.cos(rotationAngleOfABfromYAxis);
		// The sine is negated to match the rotation matrix layout described below.
		float sinRotationAngle = (float) -Math.sin(rotationAngleOfABfromYAxis);
		/*
		 * Of the form...
		 * 
		 * cos,  sinRotationAngle
		 * -sinRotationAngle,  cos
		 * 
		 * Rotate around the origin! 
		 */
		float rotatedAdj = ab_length_adj * cosRotationAngle + ab_height_opp * sinRotationAngle;
		ab_height_opp = ab_height_opp * cosRotationAngle + ab_length_adj * -sinRotationAngle;
		ab_length_adj = rotatedAdj;
		
		rotatedAdj = aToC_adj * cosRotationAngle + aToC_opp * sinRotationAngle;
		aToC_opp = aToC_opp * cosRotationAngle + aToC_adj * -sinRotationAngle;
		aToC_adj = rotatedAdj;
		
		rotatedAdj = aToD_adj * cosRotationAngle + aToD_opp * sinRotationAngle;
		aToD_opp = aToD_opp * cosRotationAngle + aToD_adj * -sinRotationAngle;
		aToD_adj = rotatedAdj;
		
		/*
		 *  (a) to (b) is on the x-axis now.
		 *  If this assertion fails then there is something wrong with the rotation code above.
		 */
		assert Math.abs(ab_height_opp) < 0.001F :  "the line (a, b) will be horizontal";
		
		int didIntersect;
		
		// Line CD will run parallel to line AB if C and D are at the same height. 
		if (aToC_opp == aToD_opp) {
			didIntersect = -1; // Will not be an intersection point with both being the same height
		} else {
			
			float cdAdjacentWidth = aToD_adj - aToC_adj;
			// Fraction of the way from C to D at which y reaches 0. For example, C at height 2 and
			// D at height -2 gives 2 / 4 = 0.5, the midpoint of CD.
			float cdAdjacentRatio = aToC_opp / (aToC_opp - aToD_opp);
			float cdHypotenuseHeight = cdAdjacentWidth * cdAdjacentRatio;
			
			float cdIntersectionOfABorigin = cdHypotenuseHeight + aToC_adj;
			
			if (onSegmentOnly) {
				// In this mode the destination is left unchanged and -1 is returned, never 0.
				if (cdIntersectionOfABorigin < 0 || cdIntersectionOfABorigin > ab_length_adj) {
					// the intersection is on the line AB itself but not within the line segment AB.
					return -1;
				}
			}
			
			// Rotate the intersection back into the original orientation.
			float intersectionX = cdIntersectionOfABorigin * cosRotationAngle;
			// The rotated point lies on the x-axis, so only its x value is turned back by the
			// angle.
			float intersectionY = sinRotationAngle * cdIntersectionOfABorigin;
		
			float finalIntersectionX = ax + intersectionX;
			float finalIntersectionY = ay + intersectionY;
			
			// Set for both result 0 and result 1, so callers get the point even when it lies off
			// the segment.
			destination.setTo(finalIntersectionX, finalIntersectionY);
			
			// Both ends are inclusive: an intersection exactly at A or B returns 1.
			if (cdIntersectionOfABorigin < 0) {
				didIntersect = 0; // is before A - no intersection on segment AB
			} else if (cdIntersectionOfABorigin > ab_length_adj) {
				didIntersect = 0;// is after B - no intersection on segment AB
			} else {
				didIntersect = 1;
			}
		}
	
		return didIntersect;
	}
}
