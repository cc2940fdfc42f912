/*
 * Builds a level's named drawables from a JSON array, where each entry is either a sprite taken
 * from a texture in the bitmap manager or an animation whose frames point at drawables defined
 * earlier. The static entry point creates a private loader, feeds it the entries in array order
 * and reports progress after each one. Every handler writes into one name-to-drawable map, and
 * animations also go into a set of objects that need updating. The map is returned read-only and
 * the set wrapped for synchronized access.
 */
package uk.calnotra.android.airtraffic.game.levels;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.calnotra.android.Pair;
import uk.calnotra.android.gametools.game.Updatable;
import uk.calnotra.android.gametools.graphics._2d.Alignment;
import uk.calnotra.android.gametools.graphics._2d.CanvasDrawable;
import uk.calnotra.android.gametools.graphics._2d.SimpleAnimatedSprite;
import uk.calnotra.android.gametools.graphics._2d.Sprite;
import uk.calnotra.android.gametools.textures.BitmapManager;
import uk.calnotra.android.util.Enums;

public class DrawablesLoader {
	private final BitmapManager mBitmapManager;
	private final Map<String, CanvasDrawable> mDrawables;
	private final Set<Updatable> mUpdatables;

	private DrawablesLoader(BitmapManager bitmapManager) {
		if (bitmapManager == null)
			throw new NullPointerException("textures was null");

		mBitmapManager = bitmapManager;

		mDrawables = new HashMap<>();
		mUpdatables = new HashSet<>();
	}

	/**
	 * The item count is set to the array length before the loop and one item is reported done per
	 * entry; any JSON or configuration error stops the loop and propagates to the caller.
	 */
	public static Pair<Map<String, CanvasDrawable>, Set<Updatable>> loadDrawables(

			BitmapManager textures,
			JSONArray descriptor,
			ProgressSegment progress) throws JSONException, JsonLevelConfig.ConfigurationFileException {
		if (textures == null)
			throw new NullPointerException("textures was null");
		if (descriptor == null)
			throw new NullPointerException("descriptor was null");

		final DrawablesLoader loader = new DrawablesLoader(textures);

		progress.setItemCount(descriptor.length());
		for (int i = 0, len = descriptor.length(); i < len; i++) {
			final JSONObject drawDesc = descriptor.getJSONObject(i);
			loader.handleDrawableDesc(drawDesc);
			progress.reportItemDone();
		}

		//Return the map read-only and the set synchronized
		return Pair.make(Collections.unmodifiableMap(loader.drawables()), Collections.synchronizedSet(loader.updatables()));
	}

	/**
	 * Dispatches on the entry's type field; a missing type raises JSONException, and any value
	 * other than sprite or animation is a configuration error.
	 */
	private void handleDrawableDesc(JSONObject desc) throws JSONException, JsonLevelConfig.ConfigurationFileException {
		final String name = desc.getString("type");
		if ("sprite".equals(name)) {
			handleSpriteDesc(desc);
		} else if ("animation".equals(name)) {
			handleAnimationDesc(desc);
		} else {
			throw new JsonLevelConfig.ConfigurationFileException("Unknown drawable type, cannot create object: " + name);
		}
	}

	/**
	 * The tween name is optional, with Smoothstep passed as the default interpolation. Frames are
	 * built in array order, and an empty frames array is rejected after the loop. The animation is
	 * stored under its name like a sprite and also added to the updatables set.
	 */
	private void handleAnimationDesc(JSONObject desc) throws JSONException, JsonLevelConfig.ConfigurationFileException {
		final String name = desc.getString("name");
		final String interpolation = desc.optString("tween", null);
		final SimpleAnimatedSprite.Interpolation interp = Enums.forName(interpolation, SimpleAnimatedSprite.Interpolation.Smoothstep, SimpleAnimatedSprite.Interpolation.values());

		final JSONArray framesDesc = desc.getJSONArray("frames");
		final List<SimpleAnimatedSprite.Frame> frames = new ArrayList<SimpleAnimatedSprite.Frame>();

		for (int i = 0, len = framesDesc.length(); i < len; i++) {
			final JSONObject frameDesc = framesDesc.getJSONObject(i);
			final SimpleAnimatedSprite.Frame frame = buildFrame(frameDesc);

			frames.add(frame);
		}

		if (frames.isEmpty())
			throw new JsonLevelConfig.ConfigurationFileException("The description contained no frames, need at least 1 frame. JSON: " + desc);

		final SimpleAnimatedSprite anim = new SimpleAnimatedSprite(frames, interp);
		addDrawable(name, anim);
		mUpdatables.add(anim);
	}

	private SimpleAnimatedSprite.Frame buildFrame(JSONObject desc) throws JSONException, JsonLevelConfig.ConfigurationFileException {
		float scaleX = 1.0f;
		float scaleY = 1.0f;
		float offsetX = 0.0f;
		float offsetY = 0.0f;

		final String drawableKey = desc.getString("drawable");
		// Frames look the drawable up in the map filled so far, so the referenced sprite or
		// animation must appear earlier in the descriptor array; a missing one is only reported
		// after the other fields are read.
		final CanvasDrawable drawable = mDrawables.get(drawableKey);

		final long duration = desc.getLong("duration");

		// Scale and offset are optional two-element arrays read as x then y; when absent the frame
		// keeps scale 1 and offset 0, and alpha defaults to 255.
		final JSONArray scale = desc.optJSONArray("scale");
		if (scale != null) {
			scaleX = (float) scale.getDouble(0);
			scaleY = (float) scale.getDouble(1);
		}

		final JSONArray offset = desc.optJSONArray("offset");
		if (offset != null) {
			offsetX = (float) offset.getDouble(0);
			offsetY = (float) offset.getDouble(1);
		}

		final float angleRad = (float) desc.optDouble("angle", 0.0);

		final int defaultAlpha = 255;
		final int alpha = desc.optInt("alpha", defaultAlpha);

		if (drawable == null)
			throw new JsonLevelConfig.ConfigurationFileException("Undefined drawable referenced in frame: " + drawableKey);

		if (duration <= 0)
			throw new JsonLevelConfig.ConfigurationFileException("frame duration was not positive: " + duration);

		return new SimpleAnimatedSprite.Frame(drawable, duration, offsetX, offsetY, angleRad, scaleX, scaleY, alpha);
	}

	private void handleSpriteDesc(JSONObject desc) throws JSONException, JsonLevelConfig.ConfigurationFileException {
		float scaleX = 1.0f;
		float scaleY = 1.0f;

		final String name = desc.getString("name");
		final String textureKey = desc.getString("texture");
		final String alignmentStr = desc.optString("alignment", null);
		final Alignment alignment = Enums.forName(alignmentStr, Alignment.Center, Alignment.values());
		final float angle = (float) desc.optDouble("angle", 0.0);

		final JSONArray scaleDesc = desc.optJSONArray("scale");
		if (scaleDesc != null) {
			scaleX = (float) scaleDesc.getDouble(0);
			scaleY = (float) scaleDesc.getDouble(1);
		}

		// Both range bounds default to -1, so the numbered form applies only when both are given,
		// non-negative and start is below end; otherwise, including start equal to end, one sprite
		// is made from the plain name and texture key.
		final int start = desc.optInt("range:start", -1);
		final int end = desc.optInt("range:end", -1);
		if (start >= 0 && end >= 0 && start < end) {
			final StringBuilder nameBuilder = new StringBuilder(name);
			final StringBuilder textureKeyBuilder = new StringBuilder(textureKey);

			// The range is inclusive: name plane, texture tex, start 1 and end 3 give plane1 from
			// tex1, plane2 from tex2 and plane3 from tex3.
			for (int i = start; i <= end; i++) {
				String number = Integer.toString(i);
				nameBuilder.append(number);
				textureKeyBuilder.append(number);

				Bitmap texture = mBitmapManager.getBitmap(textureKeyBuilder.toString());

				if (texture == null)
					throw new AssertionError("BitmapManager returned null for key: " + textureKey);

				addDrawable(nameBuilder.toString(), new Sprite(texture, alignment, angle, scaleX, scaleY));

				// Trimming both builders back to their base lengths keeps each number from being
				// appended after the previous one.
				nameBuilder.setLength(name.length());
				textureKeyBuilder.setLength(textureKey.length());
			}
		} else {
			Bitmap texture = mBitmapManager.getBitmap(textureKey);

			if (texture == null)
				throw new AssertionError("BitmapManager returned null for key: " + textureKey);

			addDrawable(name, new Sprite(texture, alignment, angle, scaleX, scaleY));
		}
	}

	private void addDrawable(String name, CanvasDrawable drawable) {
		// A later entry with the same name replaces the earlier drawable in the map.
		mDrawables.put(name, drawable);
	}

	public Map<String, CanvasDrawable> drawables() {
		return mDrawables;
	}

	public Set<Updatable> updatables() {
		return mUpdatables;
	}
}
