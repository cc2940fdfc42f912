/*
 * Feeds DrawablesLoader three drawable arrays built from JSON text against the real texture
 * assets, and expects each one to be rejected with the level configuration exception. The three
 * cases are a type name the loader does not know, an animation frame that refers forward to a
 * drawable defined later, and an animation with no frames.
 */
package uk.calnotra.android.airtraffic.game.levels;

import static org.junit.Assert.fail;

import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.calnotra.android.gametools.filesystem.AssetsFilesystem;
import uk.calnotra.android.gametools.textures.BitmapManager;

/**
 * Checks that DrawablesLoader refuses drawable descriptions that a level
 * cannot be built from.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawablesLoaderTest {

    @Test
    public void refusesUnknownTypesUndefinedFrameDrawablesAndEmptyAnimations() throws Exception {
        // Textures are loaded at scale 1 with default decoding options.
        final BitmapManager bitmaps = new BitmapManager(
                new AssetsFilesystem(RuntimeEnvironment.getApplication().getAssets()),
                1f, new BitmapFactory.Options());
        final String[] descriptors = {
            "[{\"type\": \"circle\", \"name\": \"c\"}]",
            // A frame may only name a drawable defined by an earlier entry.
            "[{\"type\": \"animation\", \"name\": \"a\","
                    + " \"frames\": [{\"drawable\": \"later\", \"duration\": 100}]},"
                    + " {\"type\": \"sprite\", \"name\": \"later\", \"texture\": \"plane\"}]",
            "[{\"type\": \"animation\", \"name\": \"a\", \"frames\": []}]",
        };

        for (String descriptor : descriptors) {
            try {
                // A root progress segment with no parent, spanning 0 to 100 of 100, so progress
                // reports have nowhere to go.
                DrawablesLoader.loadDrawables(bitmaps, new JSONArray(descriptor),
                        new ProgressSegment(0, 100, 100, null));
                // Reached only if the array loaded without error.
                fail("loaded " + descriptor);
            } catch (JsonLevelConfig.ConfigurationFileException expected) {
                // refused
            }
        }
    }
}
