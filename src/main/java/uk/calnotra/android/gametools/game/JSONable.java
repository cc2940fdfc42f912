package uk.calnotra.android.gametools.game;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Things that can save themselves to and load themselves from JSON.
 */
public interface JSONable {
	/**
	 * @return the provided object, modified with what ever data
	 * 		is required to reconstruct it at a later time.
	 */
	public JSONObject addToJSON(JSONObject json) throws JSONException;
	
	/**
	 * Restores state from data written by {@link #addToJSON(JSONObject)}.
	 */
	public JSONObject initWithJSON(JSONObject json) throws JSONException;
}
