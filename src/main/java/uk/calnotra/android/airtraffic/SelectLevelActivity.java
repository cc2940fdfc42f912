/*
 * Lists every level the application's level manager names, each row showing the friendly name with
 * the preview image to its left. A level whose configuration throws while loading is logged and
 * left out of the list. Picking a row saves the level's unique name in the default shared
 * preferences, then starts the game activity with that name as an extra.
 */
package uk.calnotra.android.airtraffic;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.calnotra.android.airtraffic.game.ControlGameActivity;
import uk.calnotra.android.airtraffic.game.LevelManager;
import uk.calnotra.android.airtraffic.game.levels.JsonLevelConfig;
import uk.calnotra.android.airtraffic.game.levels.UiLevelConfiguration;

/**
 * The 'Select Level' menu: lists the levels with their previews, and starts
 * the game on the level picked.
 */
public class SelectLevelActivity extends ListActivity {

	private static final String TAG = SelectLevelActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final LevelManager levelManager =
				((AirTrafficControlApplication) getApplication()).getLevelManager(this);
		final List<UiLevelConfiguration> levels = new ArrayList<UiLevelConfiguration>();
		// One bad level file only drops its own row; the rest of the list still loads.
		for (String name : levelManager.getLevelNames()) {
			try {
				levels.add(levelManager.getUiLevelConfiguration(name));
			} catch (JsonLevelConfig.ConfigurationFileException e) {
				Log.e(TAG, "Could not load level: " + name, e);
			}
		}

		setListAdapter(new ArrayAdapter<UiLevelConfiguration>(this,
				android.R.layout.simple_list_item_1, levels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// simple_list_item_1 is a TextView, so the cast holds; reusing convertView means
				// text and drawable must be set on every call.
				final TextView view = (TextView) super.getView(position, convertView, parent);
				final UiLevelConfiguration level = getItem(position);
				view.setText(level.getFriendlyName());
				final Drawable preview = level.getPreview();
				// setCompoundDrawables draws nothing unless the drawable has bounds, so it is
				// sized to its intrinsic width and height.
				if (preview != null) {
					preview.setBounds(0, 0, preview.getIntrinsicWidth(), preview.getIntrinsicHeight());
				}
				// Passing a null preview also clears an image left on a recycled row.
				view.setCompoundDrawables(preview, null, null, null);
				return view;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		final String levelName =
				((UiLevelConfiguration) list.getItemAtPosition(position)).getLevelName();

		// commit writes the preference before the game activity starts.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(AirTrafficControlApplication.PREF_KEY_CURRENT_LEVEL, levelName)
				.commit();

		startActivity(new Intent(this, ControlGameActivity.class)
				.putExtra(ControlGameActivity.BUNDLE_KEY_LEVEL_NAME, levelName));
	}
}
