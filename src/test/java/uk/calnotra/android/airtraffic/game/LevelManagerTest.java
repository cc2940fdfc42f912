/*
 * Checks the level manager against the game's real assets, run under Robolectric so the Android
 * asset manager is available. Most tests build a LevelManager for an 800 by 960 display and read
 * level1 as the engine would: its layers, landing zones, vehicle factory, named drawables and the
 * progress reports sent while loading. The refusal test wraps the assets in a filesystem that
 * serves a few extra level files from memory, so malformed JSON reaches the loader without adding
 * bad files to the shipped assets.
 */
package uk.calnotra.android.airtraffic.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.calnotra.android.Pair;
import uk.calnotra.android.airtraffic.AirTrafficControlApplication;
import uk.calnotra.android.airtraffic.game.levels.JsonLevelConfig;
import uk.calnotra.android.airtraffic.game.levels.LevelConfiguration;
import uk.calnotra.android.airtraffic.game.levels.UiLevelConfiguration;
import uk.calnotra.android.gametools.filesystem.AssetsFilesystem;
import uk.calnotra.android.gametools.filesystem.Filesystem;
import uk.calnotra.android.gametools.graphics._2d.BasicLayer;
import uk.calnotra.android.gametools.graphics._2d.Layer;
import uk.calnotra.android.gametools.graphics._2d.SimpleAnimatedSprite;

/**
 * Loads the shipped levels through LevelManager over the app's assets, and
 * checks that unreadable levels are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelManagerTest {

    /**
     * Robolectric's application object; the cast in listsTheShippedLevels only holds while the
     * test application is an AirTrafficControlApplication.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A manager for a 960 px high display: twice the 480 px design height. */
    private static LevelManager manager(Filesystem filesystem) {
        return new LevelManager(filesystem, 800, 960);
    }

    @Test
    public void listsTheShippedLevels() {
        final AirTrafficControlApplication app = (AirTrafficControlApplication) app();
        // The names are copied into an ArrayList so equals compares them in order against the
        // expected list.
        assertEquals(Arrays.asList("level1", "level2"),
                new ArrayList<String>(app.getLevelManager(app).getLevelNames()));
    }

    @Test
    public void loadsLevel1AndReportsRisingProgress() throws Exception {
        final List<Integer> progress = new ArrayList<Integer>();
        final LevelConfiguration config = manager(new AssetsFilesystem(app().getAssets()))
                .getLevelConfiguration("level1", (done, max) -> {
                    assertEquals(100, max);
                    progress.add(done);
                });

        final List<String> names = new ArrayList<String>();
        // Layers come as name and layer pairs in drawing order, so the expected name list also
        // fixes that order.
        for (Pair<String, Layer> layer : config.getLayers()) {
            names.add(layer.first());
            assertTrue(layer.first(), layer.second() instanceof BasicLayer);
        }
        assertEquals(Arrays.asList("background", "landing-zones", "planes", "plane-alerts"), names);

        // Zones are keyed by id name, so two entries also means the two zone names are distinct.
        final Map<String, LandingZone> zones = new HashMap<String, LandingZone>();
        for (LandingZone zone : config.getLandingZones()) {
            zones.put(zone.getIdName(), zone);
        }
        assertEquals(2, zones.size());
        assertEquals(-120f, zones.get("runway").getPosition().getX(), 0.01f);
        assertEquals(160f, zones.get("runway").getPosition().getY(), 0.01f);
        assertEquals(160f, zones.get("helipad").getPosition().getX(), 0.01f);
        assertEquals(-200f, zones.get("helipad").getPosition().getY(), 0.01f);

        assertNotNull(config.getVehicleFactory());
        // Only the explosion is checked for type; the other keys just have to resolve to some
        // drawable.
        assertTrue(config.getCanvasDrawableForKey("explosion") instanceof SimpleAnimatedSprite);
        for (String key : new String[] {"smoke", "warning", "marker"}) {
            assertNotNull(key, config.getCanvasDrawableForKey(key));
        }

        // Equal steps pass; only a fall fails. An empty list skips this loop, but the next line
        // then throws on index -1, so at least one report is required.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue("progress fell: " + progress, progress.get(i) >= progress.get(i - 1));
        }
        // The final report must be exactly 100, the full range.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    @Test
    public void givesLevel1sMenuConfiguration() throws Exception {
        final UiLevelConfiguration ui = manager(new AssetsFilesystem(app().getAssets()))
                .getUiLevelConfiguration("level1");

        assertEquals("Green Fields", ui.getFriendlyName());
        assertEquals("A quiet country airfield with one runway and a helipad.", ui.getDescription());
        assertNotNull(ui.getPreview());
    }

    @Test
    public void refusesMissingAndMalformedLevels() {
        final Map<String, String> extra = new HashMap<String, String>();
        // Truncated JSON that cannot be parsed at all.
        extra.put("/levels/broken.level", "{\"name\": ");
        // Parses, but has no layers key.
        extra.put("/levels/nolayers.level", "{\"textures\": {}, \"drawables\": []}");
        // Holds all the keys the other files lack, with empty lists, so any refusal here comes
        // from the content and not from a missing key.
        extra.put("/levels/novehicles.level", "{\"textures\": {}, \"drawables\": [],"
                + " \"layers\": [], \"landingZones\": [], \"vehicles\": []}");
        final AssetsFilesystem assets = new AssetsFilesystem(app().getAssets());
        // Paths listed in extra are served from memory; every other path, including level names
        // that exist nowhere, goes to the real assets.
        final LevelManager manager = manager(new Filesystem() {
            @Override
            public InputStream openRead(String path) throws IOException {
                final String text = extra.get(path);
                return text == null ? assets.openRead(path) : new ByteArrayInputStream(text.getBytes());
            }

            @Override
            public String[] enumerate(String directory) {
                // Enumeration is not extended, so the in-memory levels are loaded by name without
                // appearing in the level list.
                return assets.enumerate(directory);
            }
        });

        // A missing file counts as refused too, and must raise the same exception as malformed
        // content. The test method declares no exceptions, so this catch clause must cover every
        // checked exception the call declares.
        for (String level : new String[] {"nosuch", "broken", "nolayers", "novehicles"}) {
            try {
                // No listener is passed; a NullPointerException would fail the test rather than
                // count as a refusal.
                manager.getLevelConfiguration(level, null);
                fail("loaded " + level);
            } catch (JsonLevelConfig.ConfigurationFileException expected) {
                // refused
            }
        }
    }
}
