package uk.calnotra.android.airtraffic.game.vehicle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.FloatMath;
import android.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import uk.calnotra.android.airtraffic.game.levels.BackgroundObject;
import uk.calnotra.android.gametools.collision.BoundingCircle;
import uk.calnotra.android.gametools.collision.BoundingVolume;
import uk.calnotra.android.gametools.game.JSONable;
import uk.calnotra.android.gametools.game.Updatable;
import uk.calnotra.android.gametools.game.entity._2d.Entity2;
import uk.calnotra.android.gametools.graphics._2d.CanvasDrawable;
import uk.calnotra.android.gametools.maths.Maths;
import uk.calnotra.android.gametools.maths.vectors.V2;
import uk.calnotra.android.gametools.maths.vectors.Vector2;
import uk.calnotra.android.gametools.path.Path2Iterator;

public class Vehicle extends Entity2 implements JSONable {
	
	/**
	 * How long, in seconds, the path is drawn after the vehicle
	 * starts following it.
	 */
	private static final float PATH_DRAW_TIMEOUT = 3.0f; // seconds
	
	/**
	 * When path drawing is timing out, the fade time in seconds.
	 * Not very sophisticated - just add a fade time to PATH_DRAW_TIMEOUT
	 */
	private static final float PATH_FADE_TIMEOUT = 1.0f; // seconds
	
	private static final String TAG = Vehicle.class.getSimpleName();
	
	/**
	 * Keys carry the class's simple name, keeping them apart from the behaviours' keys in the same
	 * flat JSON object. Renaming a class changes its keys and makes older saved state unreadable.
	 */
	public static final String JSON_KEY_CONFIG = TAG + "#config";
	public static final String JSON_KEY_X = TAG + "#x";
	public static final String JSON_KEY_Y = TAG + "#y";
	public static final String JSON_KEY_ANGLE = TAG + "#angle";
	public static final String JSON_KEY_SPEED = TAG + "#speed";
	public static final String JSON_KEY_ON_PATH = TAG + "#on-path";
	
	/**
	 * This Paint is shared by every vehicle. Its alpha is set again just before each path draw.
	 */
	private static Paint sAlphaPaint = new Paint();
	private static final Paint DEBUG_TEXT = new Paint();
	static {
		DEBUG_TEXT.setColor(Color.GREEN);
		DEBUG_TEXT.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * How fast the vehicle can turn.
	 * Unit is radians a second.
	 */
	private final float mTurningSpeed;
	
	/**
	 * The portion of the width of the screen that this object can appear in.
	 * This has already been halved - that is per +ve or -ve of origin.
	 */
	private final float mHalfWidth;
	
	/**
	 * The portion of the height of the screen that this object can appear in.
	 * This has already been halved - that is per +ve or -ve of origin.
	 */
	private final float mHalfHeight;
	
    // ------------------------------------------------

	/**
	 * The drawable to draw.
	 */
	private final CanvasDrawable mVehicle;
	
	/**
	 * The behaviour to use to update the movement. This is either {@link #NOOP_UPDATABLE}
	 * if stationary, or either {@link #mFreeBehaviour} or {@link #mPathBehaviour} depending
	 * on which behaviour is required.
	 */
	private MovementBehaviour mMovementBehaviour;
	
	/**
	 * The level-assigned index of this vehicle's configuration.
	 * Saved along with the vehicle's JSON state.
	 */
	private final int mConfigIndex;
	
	private final OnPathMovementBehaviour mPathBehaviour;
	private final FreeMovementBehaviour mFreeBehaviour;
	
	/**
	 * The position of the vehicle.
	 */
	private final Vector2 mVehiclePosition;
	
	/**
	 * The angle the vehicle is currently heading in, in radians.
	 */
	private float mVehicleAngle;
	
	/**
	 * The vehicles current speed.
	 */
	private float mVehicleSpeed;
	
	/**
	 * This starts at 0, so no path is drawn until startFollowingPath sets it.
	 */
	private float mPathDrawTimeout = 0.0f;
	
	private final StringBuilder mFormatDest = new StringBuilder();
	private final Formatter mDebugTextFormat = new Formatter(mFormatDest);
	
	/**
	 * Temporary vector used for moving stuff around and calculations. We go
	 * through so many vectors with this stuff we pretty much have to
	 * cache our vectors at some point or come a cropper running GC each
	 * frame.
	 */
	private final Vector2 mTempVector;
	
	/**
	 * As the plane lands, we gradually shrink. This is the value representing the
	 * drawing scale.
	 */
	private float mLandingScale = 1.0f;
	
	/**
	 * The bounds for this vehicle. Used for collision detection etc.
	 */
	private final BoundingCircle mBounds;
	
	/**
	 * The bounds for this vehicle, scaled by the landing scale.
	 * Start at full size and shrink while landing.
	 */
	private final BoundingCircle mScaledBounds;
	
	private final VehicleManager mManager;
	
	/**
	 * This is the set of runway tags this plane can land on.
	 * Note that planes can multi-assign tags, to allow you to
	 * put "cargo" on some planes that certain airfields accept.
	 * Read-only; do NOT allow callers to directly alter this.
	 */
	private final Set<String> mCanLandOnTags;
	
    // ------------------------------------------------
	
	private BackgroundObject mAlertDrawable = null;
	
	/**
	 * Creates a Vehicle that can be free-wandered or path-followed.
	 * @param vehicle
	 * @param speed Must be >= 0
	 * @param canlandOnTags can be null/empty. If non-empty, restricts which airfields we can land on.
	 * @param configIndex level-assigned configuration index.
	 * @throws {@link IllegalArgumentException} if speed < 0.
	 * @throws {@link NullPointerException} if vehicle == null or manager == null
	 */
	public Vehicle(CanvasDrawable vehicle, float speed, Collection<String> canlandOnTags, int configIndex, VehicleManager manager,
			int width, int height) {
		if (speed < 0) {
			throw new IllegalArgumentException("Speed was < 0: " + speed);
		}
		
		if (vehicle == null) {
			throw new NullPointerException("vehicle was null");
		}
		
		if (manager == null) {
			throw new NullPointerException("manager was null");
		}
		
		mVehicle = vehicle;
		
		// By default, we don't move until told otherwise.
		mMovementBehaviour = NOOP_UPDATABLE;
		mConfigIndex = configIndex;
		
		mPathBehaviour = new OnPathMovementBehaviour(speed);
		mFreeBehaviour = new FreeMovementBehaviour(speed);

		mVehiclePosition = Vector2.obtain();
		
		mTempVector = Vector2.obtain();
		
		mBounds = new BoundingCircle(0, 0, 20); // TODO store this somewhere more sane.
		// The scaled bounds start as a full-size copy. Only they shrink while landing, and
		// getBounds returns them, so collisions use the shrunken size.
		mScaledBounds = new BoundingCircle(mBounds);
		
		mManager = manager;
		
		if (canlandOnTags == null) {
			mCanLandOnTags = Collections.emptySet();
		} else {
			// The tags are copied and wrapped, so later changes to the caller's collection never
			// reach this set.
			mCanLandOnTags = Collections.unmodifiableSet(new HashSet<String>(canlandOnTags));
		}
		
		// One full turn a second.
		mTurningSpeed = (float) (2 * Math.PI);
		mHalfWidth = width * 0.5f;
		mHalfHeight = height * 0.5f;
	}
	
	/**
	 * @return the alert drawable for this plane, or null if none is set.
	 */
	public BackgroundObject getAlertDrawable() {
		return mAlertDrawable;
	}
	
	public void setAlertDrawable(BackgroundObject drawable) {
		mAlertDrawable = drawable;
	}
	
	/**
	 * Get this vehicles top-down position.
	 * Note this is the live position vector of the vehicle;
	 * do not modify it.
	 */
	public V2 getPosition() {
		return mVehiclePosition;
	}
	
	/**
	 * These vectors are reused on every call. The returned position is overwritten by the next
	 * call, so callers that keep it must copy it.
	 */
	Vector2 cachedParticlePosition = Vector2.obtain();
	Vector2 cachedDirectionVector = Vector2.obtain();
	/**
	 * Gets the position particles should be displayed at.
	 * Unlike {@link #getPosition()}, this will have done some
	 * maths to work out what vector to return.
	 */
	public V2 getParticlePosition() {
		cachedParticlePosition.setTo(mVehiclePosition);
		
		// TODO: This is not exactly what I had in mind, but visually it's bearable.
		// TODO: It would look best if we were just slightly to start with, then we build up to fully out behind us eventually.
		// TODO: I think this is close enough.
		cachedDirectionVector.setToAngle(mVehicleAngle, -mVehicleSpeed);
		
		cachedParticlePosition.add(cachedDirectionVector);
		return cachedParticlePosition;
	}
	
	/**
	 * @return this vehicles speed, in pixels-per-second
	 */
	public float getSpeed() {
		return mVehicleSpeed;
	}
	
	/**
	 * @return The current angle of the vehicle, in radians.
	 */
	public float getAngleRadians() {
		return mVehicleAngle;
	}
	
	/**
	 * @return The current angle of the vehicle, in degrees.
	 */
	public float getAngleDegrees() {
		return (float) Math.toDegrees(mVehicleAngle);
	}
	
	/**
	 * Ask this {@link Vehicle} to calculate when it would cross the edge
	 * of the screen. If it isn't heading for it, then a
	 * "best guess" will be calculated.
	 * @return null if already on screen, stationary, or it can't be tracked onto the screen
	 */
	public V2 getScreenEntryPoint() {
		Vector2 returnValue = null;
		
		// Is this plane already shown?
		if (isVectorWithinScreen(mVehiclePosition)) {
			Log.i(TAG, "Entry point check early-outed.");
			return returnValue;
		}
		
		final Vector2 velocity = mFreeBehaviour.getVelocity();
		
		if (velocity.x == 0.0f && velocity.y == 0.0f) {
			Log.w(TAG, "Plane spawned stationary!");
			return returnValue;
		}
		returnValue = Vector2.obtain();

		// Probably be nice to get this rough estimate more accurately.
		float bestDistanceAlongVector = Float.MAX_VALUE;
		
		// An alteration to the big boundary in the normals, so we can scale the
		// entry/exit point a little.
		final float insetx = mHalfWidth / 30;
		final float insety = mHalfHeight / 15;
		
		float lenAlongVector;
		// lenAlongVector is the number of velocity lengths until the vehicle reaches an edge line.
		// Only positive values count (edges ahead), and the smallest wins. An axis with a zero
		// component is skipped so it is never divided by.
		if (velocity.x != 0) {
			// We may be heading for the RHS of the screen!
			// Try this scale.
			lenAlongVector = (mHalfWidth - mVehiclePosition.x) / velocity.x;
			if (lenAlongVector > 0) {
				final float y = mVehiclePosition.y + (velocity.y * lenAlongVector);
				if (y < mHalfHeight && y > -mHalfHeight) {
					// We're hitting the RHS.
					returnValue.x = mHalfWidth - insetx;
					returnValue.y = y;
					
					// Set this now so we check the LHS.
					bestDistanceAlongVector = lenAlongVector;
				}
			}
			
			// Try for the LHS
			lenAlongVector = (-mHalfWidth - mVehiclePosition.x) / velocity.x;
			if (lenAlongVector > 0 && lenAlongVector < bestDistanceAlongVector) {
				final float y = mVehiclePosition.y + (velocity.y * lenAlongVector);
				if (y < mHalfHeight && y > -mHalfHeight) {
					// We're hitting the LHS
					returnValue.x = -mHalfWidth + insetx;
					returnValue.y = y;
					
					bestDistanceAlongVector = lenAlongVector;
				}
			}
		}
		
		if (velocity.y != 0) {
			// We may be heading for the top or bottom of screen.
			
			// Try for the top
			lenAlongVector = (-mHalfHeight - mVehiclePosition.y) / velocity.y;
			if (lenAlongVector > 0 && lenAlongVector < bestDistanceAlongVector) {
				final float x = mVehiclePosition.x + (velocity.x * lenAlongVector);
				if (x < mHalfWidth && x > -mHalfWidth) {
					returnValue.x = x;
					returnValue.y = -mHalfHeight + insety;
					
					bestDistanceAlongVector = lenAlongVector;
				}
			}

			// try for the bottom
			lenAlongVector = (mHalfHeight - mVehiclePosition.y) / velocity.y;
			if (lenAlongVector > 0 && lenAlongVector < bestDistanceAlongVector) {
				final float x = mVehiclePosition.x + (velocity.x * lenAlongVector);
				if (x < mHalfWidth && x > -mHalfWidth) {
					returnValue.x = x;
					returnValue.y = mHalfHeight - insety;
					
					bestDistanceAlongVector = lenAlongVector;
				}
			}
		}
		
		// Float.MAX_VALUE is still the sentinel here, meaning no edge ahead lies within the
		// screen's extent.
		if (bestDistanceAlongVector == Float.MAX_VALUE) {
			// Now we have a probem.
			Log.w(TAG, "Doesn't look like plane is heading for screen edge.");
			Log.w(TAG, "From (" + mVehiclePosition.x + "," + mVehiclePosition.y + ") at (" + velocity.x + "," + velocity.y + ")");
			// Lets try to track the vector of the plane until it gets on screen
			// Limit to a reasonable iteration, though.
			final int maxiterations = 100;
			final Vector2 positionPos = Vector2.obtain(mVehiclePosition);
			final Vector2 positionNeg = Vector2.obtain(mVehiclePosition);
			Vector2 stepVector = Vector2.obtain(velocity.x * 0.1f, velocity.y * 0.1f);
			for(int i = 0; i < maxiterations; i++) {
				positionPos.add(stepVector);
				positionNeg.subtract(stepVector);
				
				if (isVectorWithinScreen(positionPos)) {
					Log.i(TAG, "Positive tracking gives:" + positionPos.toString());
					return positionPos;
				}
				
				if (isVectorWithinScreen(positionNeg)) {
					Log.i(TAG, "Negative tracking gives:" + positionNeg.toString());
					return positionNeg;
				}
			}
			
			Log.w(TAG, "Couldn't track plane into screen.");
			returnValue = null;
		}
		
		return returnValue;
	}
	
	/**
	 * Determines if a vector is contained within the screen bounds.
	 */
	private boolean isVectorWithinScreen(V2 v) {
		// The inequalities are strict, so a point exactly on an edge counts as off screen.
		return v.getX() > -mHalfWidth && v.getX() < mHalfWidth	&& v.getY() > -mHalfHeight && v.getY() < mHalfHeight;
	}

	public BoundingVolume getBounds() {
		return mScaledBounds;
	}
	
	@Override
	public void update(float delta) {
		// Update our actual movement behaviour.
		mMovementBehaviour.update(delta);
		
		// Update our bounds
		mBounds.setPosition(mVehiclePosition);
		mScaledBounds.setPosition(mVehiclePosition);
		
		// Reduce the draw timer for path highlighting
		mPathDrawTimeout -= delta;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		
		// The path is drawn at full alpha for the first 2 seconds, then fades over the last
		// second. For example, 0.5 s left gives alpha 127. The timeout keeps falling below zero
		// after that, which simply hides the path.
		if( mMovementBehaviour == mPathBehaviour && mPathDrawTimeout > 0)
		{
			if( mPathDrawTimeout > PATH_FADE_TIMEOUT)
				sAlphaPaint.setAlpha(255);
			else
				sAlphaPaint.setAlpha((int) (255 * (mPathDrawTimeout / PATH_FADE_TIMEOUT)));
			mPathBehaviour.draw(canvas, sAlphaPaint);
		}
		
		// Translate, then rotate, then scale, so the landing shrink happens about the vehicle's
		// own centre. canvas.rotate takes degrees, while the heading is stored in radians.
		canvas.save();
		canvas.translate(mVehiclePosition.x, mVehiclePosition.y);
		final float degrees = Maths.degrees(mVehicleAngle);
		canvas.rotate(degrees);
		canvas.scale(mLandingScale, mLandingScale);
		mVehicle.draw(canvas, paint);
		canvas.restore();
	}
	
	/**
	 * Sets the plane to start following a path.
	 * It remains on path until the path is empty
	 * and not under construction.
	 */
	public void startFollowingPath(VehiclePath path) {
		mPathBehaviour.setPath(path);
		mMovementBehaviour = mPathBehaviour;
		mPathDrawTimeout = PATH_DRAW_TIMEOUT;
	}
	
	/**
	 * Starts tracking.
	 * @param start
	 * @param direction
	 */
	public void startWanderingAt(V2 start, V2 direction) {
		mFreeBehaviour.resetTo(start, direction);
		mMovementBehaviour = mFreeBehaviour;
	}
	
	/**
	 * @return true iff this vehicle believes it is currently following a path.
	 */
	public boolean isFollowingPath() {
		// Only mPathBehaviour has this type, so this matches exactly when the path behaviour is
		// active.
		return mMovementBehaviour instanceof OnPathMovementBehaviour;
	}
	
	/**
	 * Move to a target point.
	 * @param nextPoint the next point to move towards.
	 * @param delta how much we'll move by.
	 * @param targetSpeed the speed we want to be travelling at.
	 */
	private void moveTowards(Vector2 nextPoint, float delta, float targetSpeed) {
		
		// We get the angle from the plane's position to the
		// point it needs to go to.
		//
		// This angle is in RADIANS.
		final float angleToNext = mTempVector.setTo(nextPoint).subtract(mVehiclePosition).angle();
		
		// A full turn, used to normalise the angles.
		final double PI2 = 2 * Math.PI;
		
		while (mVehicleAngle > PI2) {
			mVehicleAngle -= PI2;
		}
		while (mVehicleAngle < 0) {
			mVehicleAngle += PI2;
		}
		
		float vangle = angleToNext;
		while (vangle > PI2) {
			vangle -= PI2;
		}
		while (vangle < 0) {
			vangle += PI2;
		}
		
		// After both angles are brought into [0, 2π], this difference is folded into [-π, π] so
		// the vehicle always takes the shorter turn. For example, heading 0 with target 3π/2 gives
		// -3π/2, folded to π/2, so it turns by -π/2 instead of by 3π/2.
		float angleDelta = mVehicleAngle - vangle;
		
		// This could be 0-360, with 0-180 needing an inverse depending on how
		// we map the 0-1 interval... just so we get a nice 270 -> -90 happening.
		while (angleDelta > Math.PI) {
			angleDelta -= PI2;
		}
		
		while (angleDelta < -Math.PI) {
			angleDelta += PI2;
		}
		
		final float absdelta = Math.abs(angleDelta);
		
		// We now have an angledelta less than 180degrees so we can work out
		// the "turn percent". Divide by Pi to get a number from -1 to 1
		// for amount of turn to use.
		float turnpc = (float) (angleDelta / Math.PI);
		
		turnpc = Math.min(1.0f, Math.max(-1.0f, turnpc));
		
		// adjust our angle by -mTurningSpeed radians a second, scaled by the turnpc.
		// that pesky - sign is important.
		final float adjustment = - (mTurningSpeed * turnpc) * delta;
		
		mVehicleAngle += adjustment;
		
		// If the vehicle is more than π/8 (22.5°) off its target, speed decays and nothing pulls
		// it back up. At 60 fps the factor is 1 - 1/20 = 0.95. The cap keeps the factor at 0.9 or
		// above even on long frames.
		if (absdelta > (Math.PI / 8)) {
			// Turning too sharply, cut thrust.
			final float deltaInterp = 1.0f - Math.min(delta * 3.0f, 0.1f); // multiply delta by 3 for a softer or sharper transition
			mVehicleSpeed *= deltaInterp;
		} else {
			// Otherwise speed eases toward targetSpeed. At 60 fps the factor is 0.75, so new speed
			// = 0.75·speed + 0.25·target. The 0.5 cap stops a long frame from overshooting or
			// going negative. Speed starts at 0, so a new vehicle accelerates from rest.
			final float deltaInterp = 1.0f - Math.min(delta * 15.0f, 0.5f);
			
			mVehicleSpeed *= deltaInterp;
			mVehicleSpeed += (1.0f - deltaInterp) * targetSpeed;
		}
		
		// Position moves using the heading and speed already updated above, not the values from
		// the start of this step.
		mVehiclePosition.x += FloatMath.cos(mVehicleAngle) * mVehicleSpeed * delta;
		mVehiclePosition.y += FloatMath.sin(mVehicleAngle) * mVehicleSpeed * delta;
	}
	
	/**
	 * Defines how movement works.
	 */
	private static abstract class MovementBehaviour implements Updatable, JSONable {
	}
	
	/**
	 * This {@link MovementBehaviour} is used for when a vehicle is wandering.
	 * On-Path behaviour is defined by {@link OnPathMovementBehaviour}, which differs
	 * in that it allows the plane to follow a path, and hold the plane steady.
	 * 
	 * In contrast, when wandering a plane simple follows it's current angle and
	 * will reflect off the side of the screen if it strays too far.
	 */
	private class FreeMovementBehaviour extends MovementBehaviour {
		
		private static final float PIXELS_PER_SECOND = 100.0f;
		/**
		 * This gives "FreeMovementBehaviour", and it becomes the prefix of the JSON keys below.
		 */
		private final String TAG = getClass().getSimpleName();
		public final String JSON_KEY_VELOCITY_X = TAG + "#velo-x";
		public final String JSON_KEY_VELOCITY_Y = TAG + "#velo-y";
		
		/**
		 * The requested speed.
		 */
		private final float mSpeed;
		
		/**
		 * The current velocity.
		 */
		private final Vector2 mVelocity;
		
		private FreeMovementBehaviourState mState;
		
		/**
		 * Creates a MovementBehaviour with the specified
		 * mobility criteria.
		 * @param speed must be >= 0.
		 */
		public FreeMovementBehaviour(float speed) {
			assert speed >= 0;
			
			mSpeed = speed;
			mVelocity = Vector2.obtain();
			mState = FreeMovementBehaviourState.Moving;
		}
		
		/**
		 * Gets this planes "Un-Realistic" Velocity, derived from it's {@link #mSpeed} value and it's physical angle.
		 */
		public Vector2 getVelocity() {
			return mVelocity;
		}
		
		@Override
		public void update(float delta) {
			
			// Every state other than Moving and Reflecting throws.
			switch(mState) {
			case Moving:
				updateMoving(delta);
				break;
			case Reflecting:
				updateReflecting(delta);
				break;
			default:
				throw new RuntimeException("unsupported state");
			}
		}
		
		private void updateMoving(float delta) {
			// moveTowards overwrites mTempVector while working, so passing it in as the target
			// works only because the target is read before the vector is changed. The target is a
			// point well ahead along mVelocity, so steering aims along the velocity rather than at
			// any fixed spot.
			mTempVector.setTo(mVehiclePosition).addVelocity(mVelocity, mSpeed * PIXELS_PER_SECOND);
			Vehicle.this.moveTowards(mTempVector, delta, mSpeed);
			
			// A component flips only while the vehicle is outside that edge and still heading
			// outward, so it does not flip back every frame while the vehicle turns around. The
			// turn itself is gradual, limited by mTurningSpeed in moveTowards.
			if (mVehiclePosition.x > mHalfWidth && mVelocity.x > 0) {
				mVelocity.x = - mVelocity.x;
			} else if (mVehiclePosition.x < -mHalfWidth && mVelocity.x < 0) {
				mVelocity.x = - mVelocity.x;
			}
			if (mVehiclePosition.y > mHalfHeight && mVelocity.y > 0) {
				mVelocity.y = - mVelocity.y;
			} else if (mVehiclePosition.y < -mHalfHeight && mVelocity.y < 0) {
				mVelocity.y = - mVelocity.y;
			}
		}
		
		private void updateReflecting(float delta) {		
			mState = FreeMovementBehaviourState.Moving;
		}
		
		public void resetTo(V2 start, V2 direction) {
			mVehiclePosition.setTo(start);
			// The velocity's length is the requested speed. With speed 0 it is zero, and
			// getScreenEntryPoint then returns null.
			mVelocity.setTo(direction).resizeTo(mSpeed);
		}
		
		@Override
		public JSONObject addToJSON(JSONObject bundle) throws JSONException {
			bundle.put(JSON_KEY_VELOCITY_X, mVelocity.x);
			bundle.put(JSON_KEY_VELOCITY_Y, mVelocity.y);
			return bundle;
		}
		
		@Override
		public JSONObject initWithJSON(JSONObject bundle) throws JSONException {
			mVelocity.x = (float) bundle.getDouble(JSON_KEY_VELOCITY_X);
			mVelocity.y = (float) bundle.getDouble(JSON_KEY_VELOCITY_Y);
			return bundle;
		}
	}
	
	private enum FreeMovementBehaviourState {
		/**
		 * Start-state.
		 * Spawns off-screen maybe. Likely to do nothing till it hits the border.
		 */
		Entering,
		
		/**
		 * Tracking-state.
		 * This is the state 95% of planes want to be in. It just moves
		 * towards it's current angle & speed.
		 */
		Moving,
		
		/**
		 * Reflecting state.
		 * Switches straight back to Moving on the next update.
		 */
		Reflecting
	}
	
	/**
	 * This {@link MovementBehaviour} is used for moving along a {@link VehiclePath}.
	 */
	private class OnPathMovementBehaviour extends MovementBehaviour implements CanvasDrawable {
		
		private final String TAG = getClass().getSimpleName();
		public final String JSON_KEY_DISTANCE = TAG + "#dist";
		
		/**
		 * The target speed we want to be travelling at.
		 * Must be >= 0.
		 */
		private float mTargetSpeed;
		
		private Vector2 mNextPoint = Vector2.obtain();
		
		private VehiclePath mPath;
		
		private Path2Iterator mIterator;
		
		public OnPathMovementBehaviour(float speed) {
			if (speed < 0) {
				throw new IllegalStateException("speed was < 0");
			}
			mTargetSpeed = speed;
		}
		
		@Override
		public void update(float delta) {
			if (mPath == null) {
				throw new IllegalStateException("update() called w/o a path set");
			}
			
			mPath.update(delta);
			
			// The iterator is created on the first update after setPath, so every new path is
			// followed from its start.
			if (mIterator == null) {
				mIterator = mPath.iterator();
			}
			
			mIterator.getCoordinates(mNextPoint);

			// we take our next-node distance and divide it by 2. if we're within half a bound of the next node, we move to the next one.
			final float nextDist = mVehiclePosition.distanceTo(mNextPoint);
			// A waypoint counts as reached within half the bounds radius, which is 10 pixels for
			// the radius of 20. The iterator then moves one full radius further along the path.
			if (nextDist < (mBounds.getRadius() / 2)) {
				// At the end of the path, a path still under creation makes the vehicle stop here
				// each frame and wait for more points. Otherwise it switches to wandering at its
				// current heading. A landed path reports to the manager first and then also
				// switches to wandering.
				if (!mIterator.hasNext()) {
					Log.d("Vehicle", "End of path.");
					if (mPath.isLanded()) {
						Log.d("Vehicle", "Path is landed.");
						assert !mPath.isUnderCreation();
						mManager.onVehicleLanded(Vehicle.this);
					}
					
					// This path has ended - turn at it's current angle, with the
					// current speed
					if (!mPath.isUnderCreation()) {
						Log.d("OnPathMovementBehaviour", "Vehicle reached end of path, starting wandering.");
						Vector2 direction = Vector2.obtain().setToAngle(mVehicleAngle);
						startWanderingAt(mVehiclePosition, direction);
					}
					// Returning skips moveTowards, so the vehicle does not move on this frame.
					return;
				}
				
				// Advance the iterator 1bound
				mIterator.advanceBy(mBounds.getRadius());
				
				// Re-query the place we want to move to.
				mIterator.getCoordinates(mNextPoint);
			}
			
			// If this is a landed path (ie a route) and we're in the last 60 pixels,
			// start shrinking.
			// Note that due to this point NOT lying on the runway, we approach from a diagonal.
			// TODO: Nicety if possible:
			// Get the runway ID when landing, then scale towards that if one is found.
			// Shrinking only starts within 40 of the end, and stops at a scale of 0.6.
			if (mPath.isLanded() &&  mPath.getLength() - mIterator.getDistance() < 60) {
				mPath.getPosition(mPath.getLength(), sTempVector);
				final float dist_to_go = mVehiclePosition.distanceTo(sTempVector);
				
				// TODO: Cap as variable/intelligently.
				if (dist_to_go < 40) {
					mLandingScale = Math.max(0.6f, (mLandingScale * 0.8f) + (0.2f * (dist_to_go / 40)));
					mScaledBounds.setRadius(mBounds.getRadius() * mLandingScale);
				}
			}
			
			Vehicle.this.moveTowards(mNextPoint, delta, mTargetSpeed);
		}
		
		@Override
		public void draw(Canvas canvas, Paint paint) {
			mPath.draw(canvas, paint);
		}
		
		/**
		 * Sets the plane to follow a path.
		 * @param path the path
		 */
		public void setPath(VehiclePath path) {
			assert path != null;
			mPath = path;
			reset();
		}
		
		private void reset() {
			mIterator = null;
		}
		
		@Override
		public JSONObject addToJSON(JSONObject bundle) throws JSONException {
			// The distance is written only once the iterator exists, which is after the first
			// update on a path.
			if (mIterator != null) {
				bundle.put(JSON_KEY_DISTANCE, mIterator.getDistance());
			}
			return bundle;
		}
		
		@Override
		public JSONObject initWithJSON(JSONObject bundle) throws JSONException {
			final float dist = (float) bundle.getDouble(JSON_KEY_DISTANCE);
			assert dist >= 0;
			return bundle;
		}
	}
	
	/**
	 * Gets the set of tags that this vehicle may land on.
	 * The set is read-only. Never null; empty if no tags were given.
	 */
	public Set<String> getCanLandOnTags() {
		return mCanLandOnTags;
	}
	
	public JSONObject getJSON() throws JSONException {
		return addToJSON(new JSONObject());
	}
	
	@Override
	public JSONObject addToJSON(JSONObject bundle) throws JSONException {
		bundle.put(JSON_KEY_X, mVehiclePosition.x);
		bundle.put(JSON_KEY_Y, mVehiclePosition.y);
		bundle.put(JSON_KEY_ANGLE, mVehicleAngle);
		bundle.put(JSON_KEY_SPEED, mVehicleSpeed);
		// This is always false, so a restored vehicle always resumes free movement using the saved
		// velocity.
		bundle.put(JSON_KEY_ON_PATH, false); // TODO: Path keeping.
		mFreeBehaviour.addToJSON(bundle);
		bundle.put(JSON_KEY_CONFIG, mConfigIndex);
		return bundle;
	}
	
	@Override
	public JSONObject initWithJSON(JSONObject bundle) throws JSONException {		
		mVehiclePosition.x = (float) bundle.getDouble(JSON_KEY_X);
		mVehiclePosition.y = (float) bundle.getDouble(JSON_KEY_Y);
		mVehicleAngle = (float) bundle.getDouble(JSON_KEY_ANGLE);
		mVehicleSpeed = (float) bundle.getDouble(JSON_KEY_SPEED);
		
		// Position, heading and speed are restored directly. The chosen behaviour then reads its
		// own keys from the same object.
		if( bundle.getBoolean(JSON_KEY_ON_PATH) )
			mMovementBehaviour = mPathBehaviour;
		else
			mMovementBehaviour = mFreeBehaviour;
		
		return mMovementBehaviour.initWithJSON(bundle);
	}
	
	/**
	 * This is a noop updatable. Used for when the current {@link #mMovementBehaviour} corresponds to
	 * a stationary plane, such as one waiting to Take Off.
	 */
	private static final MovementBehaviour NOOP_UPDATABLE = new MovementBehaviour() {
		
		@Override
		public void update(float delta) {
			// Nothing!
		}
		
		@Override
		public JSONObject initWithJSON(JSONObject bundle) {
			return bundle;
		}
		
		@Override
		public JSONObject addToJSON(JSONObject bundle) {
			return bundle;
		}
	};
	
	/**
	 * This vector is shared by all vehicles and only holds a value within one update call.
	 */
	private static Vector2 sTempVector = Vector2.obtain();
}
