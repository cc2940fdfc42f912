package uk.calnotra.android.airtraffic.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.calnotra.android.Pair;
import uk.calnotra.android.airtraffic.AirTrafficControlApplication;
import uk.calnotra.android.airtraffic.data.Highscore;
import uk.calnotra.android.airtraffic.game.levels.LevelConfiguration;
import uk.calnotra.android.airtraffic.game.vehicle.Vehicle;
import uk.calnotra.android.airtraffic.game.vehicle.VehicleManager;
import uk.calnotra.android.airtraffic.game.vehicle.VehiclePathFactory;
import uk.calnotra.android.gametools.game.JSONable;
import uk.calnotra.android.gametools.game.Updatable;
import uk.calnotra.android.gametools.graphics._2d.BasicLayer;
import uk.calnotra.android.gametools.graphics._2d.BasicLayerGroup;
import uk.calnotra.android.gametools.graphics._2d.CanvasDrawable;
import uk.calnotra.android.gametools.graphics._2d.Layer;
import uk.calnotra.android.gametools.graphics._2d.LayerGroup;
import uk.calnotra.android.gametools.graphics._2d.SimpleAnimatedSprite;
import uk.calnotra.android.gametools.input.Touchscreen;

/**
 * Runs one level: while playing it advances the configuration's animations and the vehicles, and
 * on the first collision it freezes them and shows a game-over overlay. The landed count and
 * vehicle state are saved to JSON only while playing.
 */
public class LevelComponent implements CanvasDrawable, Updatable, JSONable
{
    private static final String TAG = LevelComponent.class.getSimpleName();
    
    /**
     * JSON key for the landed count.
     */
    public static final String JSON_KEY_LANDED_COUNT = TAG + "#landed";
    
    private static final float MAX_GRAB_DISTANCE = 100;
    
    /**
     * These paints are static and shared by every LevelComponent, so the typeface set in the
     * constructor applies to all instances.
     */
    private static final Paint SCORE_TEXT;
    private static final Paint SCORE_SHADOW;
    
    // Configuration
    private final LevelConfiguration mConfig;

    // Variables
    private final LevelConfiguration mLevelConfig;
    private final Updatable mConfigurationAnimationUpdater; 
    private final LayerGroup mLayers;
    private int mLandedCount;
    private String mScoreString;
    private float mExplosionTimer;
    private Pair<Vehicle, Vehicle> mGameOverVehicles;
    private final List<LandingZone> mLandingZones;
    private Drawable mGameoverImage;
    private Drawable mDemoOverImage;

    // Instance variables
    private final VehicleManager mVehicleManager;
    private State mState;

    // Explosion
    private SimpleAnimatedSprite mExplosion;
    
    /**
     * Creates a new LevelComponent from the given configuration. This takes
     * ownership of the layers in the configuration, which means that the
     * configuration's layers should not be sent to another LevelComponent
     * after it has been passed here.
     * 
     * @param config the non-null level configuration
     * @param touchscreen the non-null touchscreen to receive input from
     */
    public LevelComponent(
            LevelConfiguration config,
            Touchscreen touchscreen)
    {
        mExplosionTimer = 0;
        mGameOverVehicles = null;
        
        // This runs before the null checks below, so the shared paints get the font even when the
        // constructor then throws.
        SCORE_TEXT.setTypeface(AirTrafficControlApplication.getGeekAByteFont());
        SCORE_SHADOW.setTypeface(AirTrafficControlApplication.getGeekAByteFont());
        
        // Throw an exception if the config is null
        if (config == null)
        {
            throw new NullPointerException("The configuration was null.");
        }
        
        // Throw an exception if the touch screen is null
        if (touchscreen == null)
        {
            throw new NullPointerException("touchscreen was null");
        }

        // Store the configuration
        mLevelConfig = config;
        
        // Construct with the layers        
        Collection<Pair<String, Layer>> layers = config.getLayers();
        // The group is built from the configuration's own layers, which is why a configuration
        // must not be handed to a second LevelComponent.
        mLayers = new BasicLayerGroup(layers);

        // Create the vehicle manager and path factory
        mVehicleManager =
                new VehicleManager(
                        MAX_GRAB_DISTANCE,
                        config.getVehicleFactory(),
                        config.getWidth(),
                        config.getHeight(),
                        config,
                        mLayers.get("plane-alerts"));
        // The path factory is handed only to the InputManager below and is not kept as a field.
        VehiclePathFactory pathFactory =
                new VehiclePathFactory(config.getLandingZones());

        // Create and register the vehicle motion listener
        touchscreen.addMotionEventListener(
                new InputManager(
                        mVehicleManager,
                        pathFactory,
                        config.getWidth() * 0.5f,
                        config.getHeight() * 0.5f));
        
        // Register the event listeners
        mVehicleManager.registerVehicleEventListener(new ScoreIncrementer());
        mVehicleManager.registerVehicleEventListener(new GameOverListener());

        // Add the vehicle manager to the planes layer
        BasicLayer planesLayer =
                (BasicLayer)mLayers.get("planes");
        // The "planes" layer must be a BasicLayer, or this cast throws ClassCastException.
        List<CanvasDrawable> drawables = planesLayer.drawables();
        // Whatever the configuration put in the planes layer is dropped, so the vehicle manager is
        // the only thing drawn there.
        drawables.clear();
        drawables.add(mVehicleManager);

        // Obtain the updater for the configuration's animations
        mConfigurationAnimationUpdater = config.getUpdateable();
        
        // Create the list of landing zones
        mLandingZones = new ArrayList<LandingZone>(config.getLandingZones());
        
        // Build the score string
        setScore(0);
        
        // Set the state
        mState = State.Playing;
        
        // Obtain the explosion drawable from the configuration's drawables
        mConfig = config;
        // The explosion is optional. If it is missing or is not a SimpleAnimatedSprite, mExplosion
        // stays null and draw skips the explosion.
        CanvasDrawable explosion = config.getCanvasDrawableForKey("explosion");
        if (explosion != null)
        {
            if (explosion instanceof SimpleAnimatedSprite)
            {
                mExplosion = (SimpleAnimatedSprite)explosion;
            }
            else
            {
                Log.e(TAG, "Explosion drawable is of class: " + explosion.getClass().getSimpleName());
            }
        }
    }


    /**
     * Sets the drawable to use as the game-over image.
     * 
     * @param gameover the drawable to use.
     */
    public void setGameoverImage(Drawable gameover)
    {
        mGameoverImage = gameover;
    }


    /**
     * Increments the score.
     */
    private void incrementScore()
    {
        setScore(mLandedCount + 1);
    }


    /**
     * Sets the current score.
     * 
     * @param value the new value of the score.
     */
    private void setScore(int value)
    {
        mLandedCount = value;
        // Only exactly 1 takes the singular: 0 gives "0 vehicles landed" and 2 gives "2 vehicles
        // landed". The string is rebuilt here so draw never formats it.
        mScoreString = mLandedCount == 1 ?
                "1 vehicle landed" :
                String.format("%d vehicles landed", mLandedCount);
    }


    /**
     * Vehicles and animations advance only while playing. After game over only the explosion timer
     * moves, so the scene stays frozen at the collision.
     */
    @Override
    public void update(float timeDelta)
    {
        if (mState == State.Playing)
        {
            // Update the configuration's animations
            mConfigurationAnimationUpdater.update(timeDelta);
            
            // Update the vehicle manager
            mVehicleManager.update(timeDelta);
        }
        else if (mState == State.GameOver)
        {
            // Update the explosion
            mExplosionTimer += timeDelta;
        }
    }


    /**
     * @return true if the component has been flagged for game over, false
     *         otherwise.
     */
    public boolean isGameOver()
    {
        return mState == State.GameOver;
    }


    /**
     * Obtains the score for the game. If the game is not over then this method
     * returns null.
     * 
     * @return null if the game is not over, otherwise the high score for the
     *         game.
     */
    public Highscore getGameScore()
    {
        // If the game has not ended then the score is invalid
        Highscore retval = null;
        // Until the game is over this returns null. Each call after that builds a new Highscore
        // with submitted set to false.
        if (isGameOver())
        {
            retval = new Highscore();
            retval.level = mLevelConfig.getLevelName();
            retval.score = mLandedCount;
            retval.submitted = false;
        }
        
        return retval;
    }

    
    /**
     * The canvas is moved so the origin is the centre of the level. Layers, score text, colliding
     * vehicles, game-over image and explosion are drawn in that order, each over the last.
     */
    @Override
    public void draw(Canvas canvas, Paint paint)
    {
        // Obtain the width, height, and the scale for the UI elements
        float width = mConfig.getWidth();
        float height = mConfig.getHeight();
        float scale = height / LevelManager.BASE_ASSET_HEIGHT;
        
        // Move the canvas to the centre
        canvas.translate(width * 0.5f, height * 0.5f);

        // Draw the layers
        canvas.save();
        // The save/restore pair stops any transform left by the layers from shifting the score
        // text.
        mLayers.draw(canvas, paint);
        canvas.restore();
        
        // Draw the info text
        canvas.drawText(
                mScoreString,
                12 - width / 2,
                22 - height / 2,
                SCORE_SHADOW);
        // The text is drawn after its shadow and 2 px up and left of it, so the shadow shows below
        // and right. An x of 10 - width / 2 is 10 px in from the left edge.
        canvas.drawText(
                mScoreString,
                10 - width / 2,
                20 - height / 2,
                SCORE_TEXT);
                
        
        // Draw the game over text if the game is over
        if (mState == State.GameOver)
        {
            if (mGameOverVehicles != null)
            {
                // The two colliding vehicles are drawn again so they sit above the layers and the
                // score text.
                mGameOverVehicles.first().draw(canvas, paint);
                mGameOverVehicles.second().draw(canvas, paint);
            }
            
            // Draw the appropriate image
            Drawable gameOverImg = mGameoverImage;
            if (gameOverImg != null)
            {
                // The image is centred on the origin: a 200x100 image gets bounds (-100, -50, 100,
                // 50). Integer division drops one pixel from odd sizes.
                int w = gameOverImg.getIntrinsicWidth() / 2;
                int h = gameOverImg.getIntrinsicHeight() / 2;
                gameOverImg.setBounds(-w, -h, w, h);
                gameOverImg.draw(canvas);
            }
            
            // The explosion is placed at the midpoint of the two vehicles, e.g. (10, 20) and (30,
            // 40) give (20, 30). The timer picks its frame.
            if (mExplosion != null && mGameOverVehicles != null)
            {
                canvas.save();
                
                // Calculate the explosion position
                float ex = mGameOverVehicles.first().getPosition().getX();
                ex += mGameOverVehicles.second().getPosition().getX();
                ex /= 2;
                
                float ey = mGameOverVehicles.first().getPosition().getY();
                ey += mGameOverVehicles.second().getPosition().getY();
                ey /= 2;
                canvas.translate(ex, ey);
                
                // Draw the explosion
                mExplosion.draw(canvas, paint, mExplosionTimer);
                canvas.restore();
            }
        }
    }
    
    
    @Override
    public JSONObject addToJSON(JSONObject json) throws JSONException
    {
        // A finished game writes nothing, not even the landed count. initWithJSON then throws
        // JSONException on getInt for such an object.
        if (mState == State.GameOver)
        {
            // We do not save state when the game is over
            return json;
        }
        
        json.put(JSON_KEY_LANDED_COUNT, mLandedCount);
        
        // Store the vehicle manager's state
        return mVehicleManager.addToJSON(json);
    }
    
    
    @Override
    public JSONObject initWithJSON(JSONObject json) throws JSONException
    {
        // The vehicle state is read first. The score is read after it and must be present, or
        // getInt throws.
        mVehicleManager.initWithJSON(json);
        setScore(json.getInt(JSON_KEY_LANDED_COUNT));
        return json;
    }


    /**
     * The vehicle manager listener that flags the game for game-over and saves
     * the vehicles that caused the game over.
     */
    private class GameOverListener extends VehicleManager.BaseVehicleEventsListener
    {
        /**
         * Only the first collision is recorded. Later collisions keep the original pair, so the
         * explosion stays where the game ended.
         */
        @Override
        public void onVehicleCollision(Vehicle first, Vehicle second)
        {
            // Flag the game as over
            if (mState != State.GameOver)
            {
                mState = State.GameOver;
                mGameOverVehicles = Pair.make(first, second);
            }
        }
    }


    /**
     * The vehicle manager listener that increments the player's score.
     */
    private class ScoreIncrementer extends VehicleManager.BaseVehicleEventsListener
    {
        @Override
        public void onVehicleLanded()
        {
            incrementScore();
        }
    }
    
    
    /**
     * The component state.
     */
    private static enum State
    {
        Playing,
        GameOver,
    }


    /**
     * Sets the demo-over drawable.
     * 
     * @param drawable the drawable to store.
     */
    public void setDemoOverImage(Drawable drawable)
    {
        mDemoOverImage = drawable;
    }
    
    
    /**
     * Both paints use a fixed 24-unit text size that is not scaled to the display. They differ
     * only in colour.
     */
    static
    {
        // Create the score text
        SCORE_TEXT = new Paint(Paint.ANTI_ALIAS_FLAG);
        SCORE_TEXT.setColor(Color.WHITE);
        SCORE_TEXT.setSubpixelText(true);
        SCORE_TEXT.setTextSize(24f);
        
        // Create the shadow
        SCORE_SHADOW = new Paint(Paint.ANTI_ALIAS_FLAG);
        SCORE_SHADOW.setColor(Color.BLACK);
        SCORE_SHADOW.setSubpixelText(true);
        SCORE_SHADOW.setTextSize(24f);
    }
}
