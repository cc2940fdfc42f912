/*
 * Builds one centred text view showing a finished game's level and score, read by parsing the
 * intent's "json" extra into a Highscore; a missing extra or unreadable JSON shows "No score"
 * instead.
 */
package uk.calnotra.android.airtraffic;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import uk.calnotra.android.airtraffic.data.Highscore;

/**
 * Shows the score of a finished game, passed as JSON under the extra "json".
 */
public class HighscoreActivity extends Activity {

	private static final String TAG = HighscoreActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(24);

		final Highscore highscore = new Highscore();
		final String json = getIntent().getStringExtra("json");
		try {
			// Throwing here sends a missing extra down the same logged fallback path as malformed
			// JSON or a missing key.
			if (json == null) {
				throw new JSONException("no json extra");
			}
			highscore.initWithJSON(new JSONObject(json));
			text.setText("Level: " + highscore.level + "\nScore: " + highscore.score);
		} catch (JSONException e) {
			Log.e(TAG, "No score was passed.", e);
			text.setText("No score");
		}

		setContentView(text);
	}
}
