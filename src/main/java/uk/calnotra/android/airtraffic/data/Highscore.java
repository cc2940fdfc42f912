package uk.calnotra.android.airtraffic.data;

import org.json.JSONException;
import org.json.JSONObject;

import uk.calnotra.android.gametools.game.JSONable;

/**
 * The score of one finished game.
 */
public class Highscore implements JSONable {

	private static final String JSON_KEY_LEVEL = "level";
	private static final String JSON_KEY_SCORE = "score";
	private static final String JSON_KEY_SUBMITTED = "submitted";

	/** The unique name of the level played. */
	public String level;
	/** The number of vehicles landed. */
	public int score;
	/** Whether the score has been submitted. */
	public boolean submitted;

	@Override
	public JSONObject addToJSON(JSONObject json) throws JSONException {
		json.put(JSON_KEY_LEVEL, level);
		json.put(JSON_KEY_SCORE, score);
		json.put(JSON_KEY_SUBMITTED, submitted);
		return json;
	}

	@Override
	public JSONObject initWithJSON(JSONObject json) throws JSONException {
		level = json.getString(JSON_KEY_LEVEL);
		score = json.getInt(JSON_KEY_SCORE);
		submitted = json.optBoolean(JSON_KEY_SUBMITTED, false);
		return json;
	}
}
