package uk.calnotra.android.airtraffic.game.levels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.calnotra.android.Pair;
import uk.calnotra.android.airtraffic.game.LandingZone;
import uk.calnotra.android.airtraffic.game.LevelManager;
import uk.calnotra.android.airtraffic.game.vehicle.VehicleFactory;
import uk.calnotra.android.gametools.game.Updatable;
import uk.calnotra.android.gametools.graphics._2d.BasicLayer;
import uk.calnotra.android.gametools.graphics._2d.CanvasDrawable;
import uk.calnotra.android.gametools.graphics._2d.Layer;
import uk.calnotra.android.gametools.maths.vectors.V2;
import uk.calnotra.android.gametools.maths.vectors.Vector2;
import uk.calnotra.android.gametools.textures.BitmapManager;

/**
 * A level configuration read from a level file (JSON). Positions, radii and
 * speeds in the file are designed for a screen {@link LevelManager#BASE_ASSET_HEIGHT}
 * high and are scaled to the height of the display, as the textures are.
 */
public final class JsonLevelConfig implements LevelConfiguration {

	/**
	 * Thrown when a level file cannot be read or describes an invalid level.
	 */
	public static class ConfigurationFileException extends Exception {
		private static final long serialVersionUID = 1L;

		public ConfigurationFileException(String message) {
			super(message);
		}

		public ConfigurationFileException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private final String mLevelName;
	private final int mWidth;
	private final int mHeight;
	private final List<Pair<String, Layer>> mLayers;
	private final Map<String, CanvasDrawable> mDrawables;
	private final Set<LandingZone> mLandingZones;
	private final VehicleFactory mVehicleFactory;
	private final Updatable mUpdatable;

	private JsonLevelConfig(String levelName, int width, int height,
			List<Pair<String, Layer>> layers,
			Map<String, CanvasDrawable> drawables,
			final Set<Updatable> updatables,
			Set<LandingZone> landingZones,
			VehicleFactory vehicleFactory) {
		mLevelName = levelName;
		mWidth = width;
		mHeight = height;
		mLayers = layers;
		mDrawables = drawables;
		mLandingZones = landingZones;
		mVehicleFactory = vehicleFactory;

		mUpdatable = new Updatable() {
			@Override
			public void update(float seconds) {
				// The set is synchronized, so iterating it needs its lock.
				synchronized (updatables) {
					for (Updatable updatable : updatables) {
						updatable.update(seconds);
					}
				}
			}
		};
	}

	/**
	 * Loads the configuration needed to play a level: its textures, drawables,
	 * layers, landing zones and vehicles.
	 *
	 * @param levelName the unique name of the level.
	 * @param json the contents of the level file.
	 * @param bitmapManager the manager that holds the level's textures.
	 * @param width the width of the display, in pixels.
	 * @param height the height of the display, in pixels.
	 * @param progress the segment to report loading progress to.
	 * @return the non-null level configuration.
	 */
	public static LevelConfiguration loadGameConfig(String levelName,
			JSONObject json, BitmapManager bitmapManager, int width,
			int height, ProgressSegment progress)
			throws JSONException, IOException, ConfigurationFileException {
		if (levelName == null) {
			throw new NullPointerException("levelName was null");
		}
		if (json == null) {
			throw new NullPointerException("json was null");
		}
		if (bitmapManager == null) {
			throw new NullPointerException("bitmapManager was null");
		}
		if (progress == null) {
			throw new NullPointerException("progress was null");
		}

		final float scale = height / (float) LevelManager.BASE_ASSET_HEIGHT;

		// Textures take the first part of the progress, the drawables the next.
		final JSONObject textures = json.getJSONObject("textures");
		final ProgressSegment textureProgress = new ProgressSegment(0, 60, 100, progress);
		textureProgress.setItemCount(textures.length());
		for (Iterator<String> keys = textures.keys(); keys.hasNext();) {
			bitmapManager.ensureLoaded(keys.next());
			textureProgress.reportItemDone();
		}

		final Pair<Map<String, CanvasDrawable>, Set<Updatable>> drawables =
				DrawablesLoader.loadDrawables(bitmapManager,
						json.getJSONArray("drawables"),
						new ProgressSegment(60, 90, 100, progress));
		final Map<String, CanvasDrawable> drawableMap = drawables.first();

		// Layers, in draw order.
		final List<Pair<String, Layer>> layers = new ArrayList<Pair<String, Layer>>();
		final JSONArray layersDesc = json.getJSONArray("layers");
		for (int i = 0, len = layersDesc.length(); i < len; i++) {
			final JSONObject layerDesc = layersDesc.getJSONObject(i);
			final BasicLayer layer = new BasicLayer();
			final JSONArray objects = layerDesc.optJSONArray("objects");
			if (objects != null) {
				for (int j = 0, count = objects.length(); j < count; j++) {
					final JSONObject object = objects.getJSONObject(j);
					final V2 position = readPoint(object.getJSONArray("position"), scale);
					layer.drawables().add(new BackgroundObject(
							getDrawable(drawableMap, object.getString("drawable")),
							position.getX(), position.getY()));
				}
			}
			layers.add(Pair.make(layerDesc.getString("name"), layer));
		}

		// Landing zones.
		final Set<LandingZone> landingZones = new HashSet<LandingZone>();
		final JSONArray zonesDesc = json.getJSONArray("landingZones");
		for (int i = 0, len = zonesDesc.length(); i < len; i++) {
			final JSONObject zoneDesc = zonesDesc.getJSONObject(i);
			final JSONArray landDesc = zoneDesc.getJSONArray("land");
			final V2[] landPoints = new V2[landDesc.length()];
			for (int j = 0; j < landPoints.length; j++) {
				landPoints[j] = readPoint(landDesc.getJSONArray(j), scale);
			}
			landingZones.add(new LandingZone(zoneDesc.getString("id"),
					readPoint(zoneDesc.getJSONArray("position"), scale),
					(float) zoneDesc.getDouble("radius") * scale,
					landPoints));
		}

		// Vehicles: the index in this list is the vehicle's configuration index.
		final List<VehicleFactory.VehicleKind> kinds = new ArrayList<VehicleFactory.VehicleKind>();
		final JSONArray vehiclesDesc = json.getJSONArray("vehicles");
		for (int i = 0, len = vehiclesDesc.length(); i < len; i++) {
			final JSONObject vehicleDesc = vehiclesDesc.getJSONObject(i);
			final JSONArray landsOnDesc = vehicleDesc.getJSONArray("landsOn");
			final Collection<String> landsOn = new ArrayList<String>();
			for (int j = 0, count = landsOnDesc.length(); j < count; j++) {
				landsOn.add(landsOnDesc.getString(j));
			}
			kinds.add(new VehicleFactory.VehicleKind(
					getDrawable(drawableMap, vehicleDesc.getString("drawable")),
					(float) vehicleDesc.getDouble("speed") * scale,
					landsOn));
		}
		if (kinds.isEmpty()) {
			throw new ConfigurationFileException("The level has no vehicles: " + levelName);
		}

		return new JsonLevelConfig(levelName, width, height,
				Collections.unmodifiableList(layers), drawableMap, drawables.second(),
				Collections.unmodifiableSet(landingZones),
				new VehicleFactory(kinds, width, height));
	}

	/**
	 * Loads the configuration that the menus need for a level.
	 *
	 * @param levelName the unique name of the level.
	 * @param json the contents of the level file.
	 * @param bitmapManager the manager that holds the level's UI textures.
	 * @param width the width of the display, in pixels.
	 * @param height the height of the display, in pixels.
	 * @return the non-null UI level configuration.
	 */
	public static UiLevelConfiguration loadUiConfig(String levelName,
			JSONObject json, BitmapManager bitmapManager, int width, int height)
			throws JSONException {
		return BasicUiLevelConfiguration.createFromValues(levelName,
				json.getString("name"),
				json.getString("description"),
				json.getString("preview"),
				json.getString("mainMenuBackground"),
				json.getString("mainMenuForeground"),
				bitmapManager);
	}

	private static V2 readPoint(JSONArray point, float scale) throws JSONException {
		return Vector2.obtain((float) point.getDouble(0) * scale,
				(float) point.getDouble(1) * scale);
	}

	private static CanvasDrawable getDrawable(Map<String, CanvasDrawable> drawables,
			String key) throws ConfigurationFileException {
		final CanvasDrawable drawable = drawables.get(key);
		if (drawable == null) {
			throw new ConfigurationFileException("Undefined drawable referenced: " + key);
		}
		return drawable;
	}

	@Override
	public String getLevelName() {
		return mLevelName;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public Collection<Pair<String, Layer>> getLayers() {
		return mLayers;
	}

	@Override
	public VehicleFactory getVehicleFactory() {
		return mVehicleFactory;
	}

	@Override
	public Set<LandingZone> getLandingZones() {
		return mLandingZones;
	}

	@Override
	public Updatable getUpdateable() {
		return mUpdatable;
	}

	@Override
	public CanvasDrawable getCanvasDrawableForKey(String key) {
		return mDrawables.get(key);
	}
}
