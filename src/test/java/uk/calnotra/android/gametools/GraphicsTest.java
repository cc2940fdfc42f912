/*
 * Draws onto real bitmaps and reads back single pixels to check where an animated sprite lands
 * over time, and how a layer group orders and looks up its layers. It also loads textures through
 * BitmapManager from the game's assets. movingSquare and pixel set up each animation check: pixel
 * draws on a fresh 130 × 20 bitmap, so any pixel not covered by the square reads as 0. textures
 * registers the keys of a JSON texture definition with a BitmapManager without decoding anything.
 */
package uk.calnotra.android.gametools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.calnotra.android.Pair;
import uk.calnotra.android.gametools.filesystem.AssetsFilesystem;
import uk.calnotra.android.gametools.graphics._2d.Alignment;
import uk.calnotra.android.gametools.graphics._2d.BasicLayer;
import uk.calnotra.android.gametools.graphics._2d.BasicLayerGroup;
import uk.calnotra.android.gametools.graphics._2d.Layer;
import uk.calnotra.android.gametools.graphics._2d.SimpleAnimatedSprite;
import uk.calnotra.android.gametools.graphics._2d.SimpleAnimatedSprite.Frame;
import uk.calnotra.android.gametools.graphics._2d.SimpleAnimatedSprite.Interpolation;
import uk.calnotra.android.gametools.graphics._2d.Sprite;
import uk.calnotra.android.gametools.textures.BitmapManager;

/**
 * Tests the drawing of sprites, animations and layers on a real canvas, and the loading of the
 * textures they draw from the game's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {

    /** A 6 px red square at x = 10 in its first frame and x = 110 in its second, 1 s each. */
    private static SimpleAnimatedSprite movingSquare() {
        // Solid red, so a covered pixel reads exactly as Color.RED.
        final Bitmap square = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        final Sprite sprite = new Sprite(square, Alignment.Center, 0, 1, 1);
        return new SimpleAnimatedSprite(Arrays.asList(
                new Frame(sprite, 1000, 10, 10, 0, 1, 1, 255),
                new Frame(sprite, 1000, 110, 10, 0, 1, 1, 255)), Interpolation.Smoothstep);
    }

    /** Draws on a clear bitmap and reads row 10; null seconds uses the animation's clock. */
    private static int pixel(SimpleAnimatedSprite animation, Paint paint, Float seconds, int x) {
        // A new bitmap on each call, so nothing drawn earlier can affect the result.
        final Bitmap bitmap = Bitmap.createBitmap(130, 20, Bitmap.Config.ARGB_8888);
        if (seconds == null) {
            animation.draw(new Canvas(bitmap), paint);
        } else {
            animation.draw(new Canvas(bitmap), paint, seconds);
        }
        return bitmap.getPixel(x, 10);
    }

    /** Adds the keys of a level's texture definition, as the level manager does. */
    private static BitmapManager textures(float scale, String definition) throws Exception {
        final BitmapManager manager = new BitmapManager(new AssetsFilesystem(
                RuntimeEnvironment.getApplication().getAssets()), scale, null);
        // Only the first part of the pair returned is used: the map from texture key to file path
        // under /textures/.
        final Map<String, String> paths = BitmapManager.loadJsonTextureDefinition(
                new JSONObject(definition), "/textures/").first();
        for (Map.Entry<String, String> entry : paths.entrySet()) {
            // Registering a key does not decode it; getBitmap stays null until ensureLoaded is
            // called.
            manager.addReference(entry.getKey(), entry.getValue());
        }
        return manager;
    }

    @Test
    public void animationDrawsItsFramesTweenedOverTime() {
        final SimpleAnimatedSprite animation = movingSquare();
        // At time 0 the square is centred on x = 10, about 3 px each side, so x = 30 is empty.
        assertEquals(Color.RED, pixel(animation, null, 0F, 10));
        assertEquals(0, pixel(animation, null, 0F, 30));
        // Smoothstep at the halfway point is 0.5, putting the square at 10 + 50 = 60.
        assertEquals(Color.RED, pixel(animation, null, 0.5F, 60));
        // A quarter in, smoothstep has it 15.6 px along, where linear would have 25.
        assertEquals(Color.RED, pixel(animation, null, 0.25F, 25));
        assertEquals(0, pixel(animation, null, 0.25F, 35));
    }

    @Test
    public void animationLoopsKeepsItsOwnClockAndTakesThePaintsAlpha() {
        final SimpleAnimatedSprite animation = movingSquare();
        // The last frame tweens back towards the first, and times wrap around the loop.
        assertEquals(Color.RED, pixel(animation, null, -0.75F, 94));
        animation.update(1.25F);
        // update(1.25) moves the animation's own clock to the same point, so drawing without a
        // time also puts the square at 94.4.
        assertEquals(Color.RED, pixel(animation, null, null, 94));
        final Paint half = new Paint();
        half.setAlpha(128);
        // Alpha 128 is carried into the drawn pixel; a tolerance of 1 allows for rounding in
        // blending.
        assertEquals(128, Color.alpha(pixel(animation, half, 0F, 10)), 1);
    }

    @Test
    public void layerGroupDrawsLayersInOrderAndFindsThemByName() {
        final List<String> drawn = new ArrayList<>();
        final Layer ground = (c, p) -> drawn.add("ground");
        final BasicLayer planes = new BasicLayer();
        // Both layers named ground are kept and drawn in list order, while get returns the first
        // match.
        final BasicLayerGroup group = new BasicLayerGroup(Arrays.asList(
                Pair.make("ground", ground), Pair.make("planes", (Layer) planes),
                Pair.make("ground", (Layer) (c, p) -> drawn.add("other"))));
        // The layer's list is live: vehicles join it as they spawn.
        planes.drawables().add((c, p) -> drawn.add("plane1"));
        planes.drawables().add((c, p) -> drawn.add("plane2"));

        // A canvas without a bitmap is enough here, since the recording layers draw nothing.
        group.draw(new Canvas(), null);
        assertEquals(Arrays.asList("ground", "plane1", "plane2", "other"), drawn);
        assertSame(planes, group.get("planes"));
        assertSame(ground, group.get("ground"));
        assertNull(group.get("sky"));
    }

    @Test
    public void texturesAreDecodedScaledOnceAndSharedByFile() throws Exception {
        final BitmapManager manager = textures(2,
                "{\"plane\": \"plane.png\", \"plane-ui\": \"plane.png\", \"gone\": \"gone.png\"}");
        assertNull(manager.getBitmap("plane"));
        manager.ensureLoaded("plane");
        final Bitmap plane = manager.getBitmap("plane");
        // Built at scale 2, so 64 × 64 is the size after scaling.
        assertEquals(64, plane.getWidth());
        assertEquals(64, plane.getHeight());
        manager.ensureLoaded("plane");
        manager.ensureLoaded("plane-ui");
        // Repeated ensureLoaded calls, and a second key naming the same file, all return the same
        // Bitmap instance.
        assertSame(plane, manager.getBitmap("plane"));
        assertSame(plane, manager.getBitmap("plane-ui"));
        // gone has a path but no such file exists, while submarine was never defined; both fail
        // with IOException.
        assertThrows(IOException.class, () -> manager.ensureLoaded("gone"));
        assertThrows(IOException.class, () -> manager.ensureLoaded("submarine"));
    }
}
