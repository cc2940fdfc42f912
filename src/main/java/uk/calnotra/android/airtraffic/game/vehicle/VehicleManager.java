/*
 * Owns every vehicle in play and moves each through three stages: spawned vehicles wait in an
 * incoming list, move to the active list once inside the 90% screen border, and leave it when they
 * land. Each update runs the spawner, promotes and moves vehicles, tests collisions among active
 * vehicles, drops landed ones, emits smoke and clears entry alerts that their vehicle has reached.
 * Landing and collision events go to registered listeners, and the spawner is always the first of
 * these. Vehicles land during their own update, so removal is deferred through a landed set. Only
 * active vehicles are saved to JSON, and restored ones re-enter through the incoming list.
 */
package uk.calnotra.android.airtraffic.game.vehicle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.calnotra.android.Pair;
import uk.calnotra.android.airtraffic.AirTrafficControlApplication;
import uk.calnotra.android.airtraffic.game.GameDifficulty;
import uk.calnotra.android.airtraffic.game.LandingZone;
import uk.calnotra.android.airtraffic.game.levels.BackgroundObject;
import uk.calnotra.android.airtraffic.game.levels.LevelConfiguration;
import uk.calnotra.android.airtraffic.hacks.Globals;
import uk.calnotra.android.gametools.game.JSONable;
import uk.calnotra.android.gametools.game.Updatable;
import uk.calnotra.android.gametools.graphics._2d.BasicLayer;
import uk.calnotra.android.gametools.graphics._2d.CanvasDrawable;
import uk.calnotra.android.gametools.graphics._2d.Layer;
import uk.calnotra.android.gametools.maths.vectors.V2;

public class VehicleManager
implements Updatable, CanvasDrawable, JSONable {
	
	private static final String TAG = "VehicleManager";
	private static final String BUNDLE_KEY_VEHICLES = "vehicles";
	
	private final List<Vehicle> mVehicles;
	private final List<SmokeParticle> mSmokeParticles;
	/**
	 * Filled by onVehicleLanded while vehicles are still being iterated, and emptied at the end of
	 * each collision pass.
	 */
	private final Set<Vehicle> mLandedSet; 
	/**
	 * Vehicles that have spawned but have not yet crossed the screen border. They are moved and
	 * drawn but never tested for collisions.
	 */
	private final List<Vehicle> mIncomingList;
	
	private final float mMaxGrabDistance;
	
	private Set<LandingZone> mHighlightedLandingZones = new HashSet<LandingZone>();
	
	private VehicleFactory mFactory;
	private VehicleSpawner mSpawner;
	
	private float mHalfWidth;
	private float mHalfHeight;
	private float mHalfWidthWithBorder;
	private float mHalfHeightWithBorder;
	
	public VehicleManager(float maxGrabDistance, VehicleFactory factory, int width, int height, LevelConfiguration levelConfiguration, Layer alertsLayer) {
		if (factory == null) {
			throw new NullPointerException("factory was null");
		}
		
		if (maxGrabDistance <= 0.0f) {
			throw new IllegalArgumentException("maxGrabDistance was <= 0: " + maxGrabDistance);
		}
		
		mVehicles = new ArrayList<Vehicle>();
		mSmokeParticles = new ArrayList<SmokeParticle>();
		mLandedSet = new HashSet<Vehicle>();
		mIncomingList = new ArrayList<Vehicle>();
		
		mMaxGrabDistance = maxGrabDistance;
		
		mFactory = factory;
		mFactory.onBoundToManager(this);
		
		mSpawner = new VehicleSpawner(this,
									  mFactory,
									  width,
									  height,
									  GameDifficulty.getVehicleSpawnRateStart(),
									  GameDifficulty.getVehicleSpawnRateEnd(),
									  GameDifficulty.getSpeedupRange());
		
		// Integer division, so an odd width of 801 gives 400. Coordinates are centred on the
		// screen, so x runs from -400 to 400.
		mHalfWidth = width / 2;
		mHalfHeight = height / 2;
		
		// With a width of 800 the border limit is 360, so a vehicle counts as on screen only when
		// -360 < x < 360.
		mHalfWidthWithBorder = mHalfWidth * 0.9f;
		mHalfHeightWithBorder = mHalfHeight * 0.9f;
		
		mEventListeners = new HashSet<VehicleEventListener>();
		// Registered before any caller can add listeners, so the spawner hears about every landing
		// and collision.
		mEventListeners.add(mSpawner);
		
		mSmoke = levelConfiguration.getCanvasDrawableForKey("smoke");
		mAlert = levelConfiguration.getCanvasDrawableForKey("warning");
		mMarker = levelConfiguration.getCanvasDrawableForKey("marker");
		
		// Entry alerts are enabled only when a BasicLayer is supplied. When they are,
		// mActiveAlerts is non-null, and the other methods rely on that to guard mAlertsLayer.
		if (alertsLayer == null || !(alertsLayer instanceof BasicLayer)) {
			mAlertsLayer = null;
			mActiveAlerts = null;
		} else {
			mAlertsLayer = (BasicLayer) alertsLayer;
			// Any drawables left from an earlier game are cleared, so the layer holds only alerts
			// created by this manager.
			mAlertsLayer.drawables().clear();
			mActiveAlerts = new HashSet<Pair<BackgroundObject, Vehicle>>();
		}
		
		mLandingZones = levelConfiguration.getLandingZones();
	}
	
	protected void addVehicle(Vehicle v) {
		// Checks only the active list: a vehicle that is still incoming is not caught by this
		// test.
		if (mVehicles.contains(v)) {
			throw new RuntimeException("the vehicle was previously added: " + v);
		}
		
		mIncomingList.add(v);
		
		if (mAlertsLayer != null) {
			V2 position = v.getScreenEntryPoint();
			// Vehicles with no screen entry point get no alert. The alert stays linked to its
			// vehicle until update finds them within 50 units of each other.
			if (position != null) {
				BackgroundObject alert = new BackgroundObject(mAlert, position.getX(), position.getY());
				v.setAlertDrawable(alert);
				mAlertsLayer.drawables().add(alert);
				mActiveAlerts.add(Pair.make(alert, v));
			}
		}
	}
	
	private void removeAllVehicles() {
		mVehicles.clear();
		mIncomingList.clear();
		if (mActiveAlerts != null) {
			mActiveAlerts.clear();
			mAlertsLayer.drawables().clear();
		}
	}
	
	/**
	 * Decides whether a vehicle can be spawned at a particular location.
	 * 
	 * @param position A 2D point in space.
	 * @param safeRadius Vehicles will not be deemed to be spawnable if this radius overlaps with any currently spawning vehicle, if > 0.
	 * @return True if the vehicle can be spawned with no intersections. False otherwise.
	 */
	public boolean isValidSpawnLocation(V2 position, float safeRadius) {	
		// Only incoming vehicles block a spawn. With safeRadius 0 no squared distance is below 0,
		// so every position is valid.
		for (Vehicle v : mIncomingList) {
			if (v.getPosition().squareDistanceTo(position) < (safeRadius * safeRadius)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Returns the nearest vehicle, active or incoming, whose centre lies within twice its bounding
	 * radius of the touch. Returns null if none does. The <= lets a later vehicle at an equal
	 * distance replace an earlier one, and incoming vehicles are checked last.
	 */
	public Vehicle grabVehicleAt(V2 position) {
		Vehicle closestVehicle = null;
		float closestDistance  = Float.MAX_VALUE;
		
		for (int i = 0, limit = mVehicles.size(); i < limit; i++) {
			Vehicle vehicle = mVehicles.get(i);
			V2 pos = vehicle.getPosition();
			
			float distance = position.squareDistanceTo(pos);
			float vehicleRadius = vehicle.getBounds().asBoundingCircle().getRadius();
			
			// Squared values avoid a square root: a radius of 10 accepts a squared distance of up
			// to 400, that is 20 units.
			if (distance <= closestDistance && distance <= (vehicleRadius * vehicleRadius * 4.0f)) {
				closestDistance = distance;
				closestVehicle = vehicle;
			}
		}
		
		for (int i = 0, limit = mIncomingList.size(); i < limit; i++) {
			Vehicle vehicle = mIncomingList.get(i);
			V2 pos = vehicle.getPosition();
			
			float distance = position.squareDistanceTo(pos);
			float vehicleRadius = vehicle.getBounds().asBoundingCircle().getRadius();
			
			if (distance <= closestDistance && distance <= (vehicleRadius * vehicleRadius * 4.0f)) {
				closestDistance = distance;
				closestVehicle = vehicle;
			}
		}
		
		return closestVehicle;
	}
	
	private boolean isInScreenWithBorder(V2 v) {
		return v.getX() > -mHalfWidthWithBorder &&
			   v.getX() < mHalfWidthWithBorder &&
			   v.getY() > -mHalfHeightWithBorder &&
			   v.getY() < mHalfHeightWithBorder;
	}
	
	@Override
	public void update(float delta) {
		mSpawner.update(delta);
		
		// Runs backwards so that removing index i does not shift the vehicles still to be visited.
		for (int i = mIncomingList.size() - 1; i >= 0; i--) {
			Vehicle v = mIncomingList.get(i);
			
			if (isInScreenWithBorder(v.getPosition())) {
				mIncomingList.remove(i);
				mVehicles.add(v);
				// The active loop below moves it this frame.
				continue;
			}
			
			v.update(delta);
		}
		
		for (int i = 0, limit = mVehicles.size(); i < limit; i++) {
			mVehicles.get(i).update(delta);
		}
		
		/* Collision detection */
		for (int i = 0, limit = mVehicles.size(); i < limit; i++) {
			Vehicle first = mVehicles.get(i);
			
			if (!isInScreenWithBorder(first.getPosition())) {
				continue;
			}
			
			// Each pair is reported once: by its lower index, or by the one inside the border.
			for (int j = 0; j < limit; j++) {
				if (i < j || !isInScreenWithBorder(mVehicles.get(j).getPosition())) {
					Vehicle second = mVehicles.get(j);
					if (first.getBounds().intersects(second.getBounds())) {
						Log.d(TAG, "Vehicles collided.");
						onCollision(first, second);
					}
				}
			}
		}
		
		/* Removed landed vehicles */
		if (!mLandedSet.isEmpty()) {
			// Landed vehicles are removed only from the active list. Any entry alert still linked
			// to them stays in mActiveAlerts.
			for (Vehicle v : mLandedSet) {
				mVehicles.remove(v);
			}
			
			mLandedSet.clear();
		}
		
		//HACK hack hack smoke effect disjoint from game logic
		int size = mVehicles.size();
		if (size > 0) {
			HACKsmokeTimeout += delta;
			
			// The delay between smoke bursts grows with crowding. With 3 vehicles and 20 live
			// particles it is 0.5 + 0.3 + 0.2 = 1.0 in delta units.
			float timeout = 0.5f + 0.1f * size + 0.01f * mSmokeParticles.size();
			
			if (HACKsmokeTimeout > timeout) {
				HACKsmokeTimeout = 0.0f;
				
				// One burst steps round-robin through every active vehicle and gives each one
				// particle, but stops adding once 60 particles exist.
				for (int i = 0; i < size; i++) {
					HACKsmokeTarget = (HACKsmokeTarget + 1) % size;
					
					if (HACKsmokeTarget < mVehicles.size() && mSmokeParticles.size() < 60) {
						Vehicle v = mVehicles.get(HACKsmokeTarget);
						mSmokeParticles.add(
							new SmokeParticle(mSmoke, v.getPosition().asVector2(), v.getAngleDegrees())
						);
					}
				}
			}
		}
		
		// Runs backwards so that dead particles can be removed by index during the pass.
		for (int i = mSmokeParticles.size() - 1; i >= 0; i--) {
			SmokeParticle sp = mSmokeParticles.get(i);
			
			sp.update(delta);
			
			if (sp.isDead()) {
				mSmokeParticles.remove(i);
			}
		}
		
		if (mActiveAlerts != null) {
			Set<Pair<BackgroundObject, Vehicle>> toRemove = null;
			
			for (Pair<BackgroundObject, Vehicle> p : mActiveAlerts) {
				// 2500 is 50 squared, so an alert is dismissed once its vehicle is within 50 units
				// of the entry point.
				if (p.first().getPosition().squareDistanceTo(p.second().getPosition()) < 2500) {
					if (toRemove == null) {
						toRemove = new HashSet<Pair<BackgroundObject, Vehicle>>();
					}
					
					toRemove.add(p);
					mAlertsLayer.drawables().remove(p.first());
					p.second().setAlertDrawable(null);
				}
			}
			
			// Removal waits until the loop ends, because removing from the set while iterating
			// over it would throw.
			if (toRemove != null) {
				for (Pair<BackgroundObject, Vehicle> p : toRemove) {
					mActiveAlerts.remove(p);
				}
			}
		}
	}
	
	private void onCollision(Vehicle first, Vehicle second) {
		Globals.sSoundPlayer.playOnce(AirTrafficControlApplication.GameSounds.PlaneCrash);
		
		for (VehicleEventListener l : mEventListeners) {
			l.onVehicleCollision(first, second);
		}
	}
	
	private CanvasDrawable mMarker;
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		// Smoke is drawn first so that it sits beneath the vehicles. The landing zone markers are
		// drawn last, on top.
		for (int i = mSmokeParticles.size() - 1; i >= 0; i--) {
			mSmokeParticles.get(i).draw(canvas, paint);
		}
		
		for (int i = 0, limit = mVehicles.size(); i < limit; i++) {
			mVehicles.get(i).draw(canvas, paint);
		}
		
		for (int i = 0, limit = mIncomingList.size(); i < limit; i++) {
			mIncomingList.get(i).draw(canvas, paint);
		}
		
		for (LandingZone lz : mHighlightedLandingZones) {
			// save and restore keep each marker's translation from building up onto the next one.
			canvas.save();
			
			V2 pos = lz.getPosition();
			canvas.translate(pos.getX(), pos.getY());
			
			mMarker.draw(canvas, paint);
			
			canvas.restore();
		}
	}
	
	/**
	 * Passing null, or tags that match no zone, clears every highlight. Zones are matched by their
	 * id name.
	 */
	public void setLandingZoneHighlightTags(Set<String> tags) {
		mHighlightedLandingZones.clear();
		
		if (tags != null) {
			for (LandingZone lz : mLandingZones) {
				if (tags.contains(lz.getIdName())) {
					mHighlightedLandingZones.add(lz);
				}
			}
		}
	}
	
	protected void onVehicleLanded(Vehicle vehicle) {
		Log.d(TAG, "A vehicle has landed!: " + vehicle);
		
		Globals.sSoundPlayer.playOnce(AirTrafficControlApplication.GameSounds.PlaneLanded);
		
		//Wait until removing the vehicles from the list as otherwise
		//concurrent modification exceptions may be thrown - we are
		//still processing the update loop
		mLandedSet.add(vehicle);
		
		/* Update all the registered listeners about the landing */
		if (!mEventListeners.isEmpty()) {
			for (VehicleEventListener l : mEventListeners) {
				l.onVehicleLanded();
			}
		}
	}
	
	private final Set<VehicleEventListener> mEventListeners;
	
	public static interface VehicleEventListener {
		public void onVehicleLanded();
		public void onVehicleCollision(Vehicle a, Vehicle b);
	}
	
	public static class BaseVehicleEventsListener implements VehicleEventListener {
		@Override public void onVehicleLanded() {}
		@Override public void onVehicleCollision(Vehicle a, Vehicle b) {}
	}
	
	/**
	 * Returns false if the listener is already registered, since listeners are kept in a set.
	 */
	public boolean registerVehicleEventListener(VehicleEventListener listener) {
		if (listener == null) {
			throw new NullPointerException("listener was null");
		}
		
		return mEventListeners.add(listener);
	}
	
	private BasicLayer mAlertsLayer;
	private Set<Pair<BackgroundObject, Vehicle>> mActiveAlerts;
	
	private CanvasDrawable mAlert;
	private CanvasDrawable mSmoke;
	
	private Set<LandingZone> mLandingZones;
	
	@Override
	public JSONObject addToJSON(JSONObject json) throws JSONException {
		JSONArray array = new JSONArray();
		
		// Incoming vehicles are not written, so vehicles that have not crossed the border are not
		// saved.
		for (int i = 0; i < mVehicles.size(); i++) {
			array.put(mVehicles.get(i).getJSON());
		}
		
		json.put(BUNDLE_KEY_VEHICLES, array);
		
		return json;
	}
	
	//HACK vars for creating smoke trails - sorry...
	private float HACKsmokeTimeout = 0.0f;
	private int HACKsmokeTarget = 0;
	
	@Override
	public JSONObject initWithJSON(JSONObject json) throws JSONException {
		JSONArray vehicles = json.getJSONArray(BUNDLE_KEY_VEHICLES);
		
		// On success this returns null, because every vehicle was consumed through the factory. It
		// returns the original json only when there is no vehicles array.
		if (vehicles != null) { 
			try {
				for (int i = 0, limit = vehicles.length(); i < limit; i++) {
					addVehicle(
						mFactory.recreateVehicle(vehicles.getJSONObject(i))
					);
				}
				
				return null; //vehicles are recreated through the factory
			} catch (JSONException e) {
				// Clears every vehicle, alert and incoming entry, including any that existed
				// before this call, then rethrows.
				removeAllVehicles(); //leave the manager in a clean state
				throw e;
			}
		}
		
		return json;
	}
}
