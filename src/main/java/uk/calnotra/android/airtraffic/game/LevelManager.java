package uk.calnotra.android.airtraffic.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import uk.calnotra.android.airtraffic.AirTrafficControlApplication;
import uk.calnotra.android.airtraffic.game.levels.JsonLevelConfig;
import uk.calnotra.android.airtraffic.game.levels.LevelConfiguration;
import uk.calnotra.android.airtraffic.game.levels.ProgressSegment;
import uk.calnotra.android.airtraffic.game.levels.UiLevelConfiguration;
import uk.calnotra.android.gametools.filesystem.Filesystem;
import uk.calnotra.android.gametools.filesystem.Filesystems;
import uk.calnotra.android.gametools.textures.BitmapManager;

/**
 * Finds levels as "/levels/<name>.level" files and loads their configurations. At construction it
 * builds one BitmapManager that holds the textures of every level.
 */
public class LevelManager
{
    /**
     * The debug tag associated with the level manager.
     */
    public static final String TAG = LevelManager.class.getSimpleName();
    
    /**
     * The height of the game when all assets were designed, in pixels.
     */
    public static final int BASE_ASSET_HEIGHT = 480;
    
    /**
     * The filesystem used to access level assets.
     */
    private final Filesystem mFilesystem;
    
    /**
     * The height of the display in pixels.
     */
    private final int mDisplayHeight;
    
    /**
     * The width of the display in pixels.
     */
    private final int mDisplayWidth;
    
    /**
     * The bitmap manager to be used by the level manager.
     */
    private final BitmapManager mBitmapManager;

    
    /**
     * Creates a new LevelManager that can load levels from the given
     * filesystem.
     * 
     * @param filesystem the non-null filesystem to use as the source for the
     *                   levels.
     * @param displayWidth the width of the physical display.
     * @param displayHeight the height of the physical display.
     */
    public LevelManager(
            Filesystem filesystem,
            int displayWidth,
            int displayHeight)
    {
        // Throw an exception if the filesystem is null
        if (filesystem == null)
        {
            throw new NullPointerException("filesystem was null");
        }
        
        // Store the filesystem
        mFilesystem = filesystem;
        
        // Store the display dimensions
        mDisplayWidth = displayWidth;
        // The display height must be stored before the bitmap manager is built, because its scale
        // is derived from mDisplayHeight.
        mDisplayHeight = displayHeight;
        
        // Build the bitmap manager
        mBitmapManager = buildBitmapManager();
    }


    /**
     * Builds and returns a bitmap manager that can manage textures from all
     * known levels.
     * 
     * @return the constructed bitmap manager.
     */
    private BitmapManager buildBitmapManager()
    {
        // Construct the options
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_4444 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory at
        // the cost of colour depth.
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        
        // Create the bitmap generator
        float scale = mDisplayHeight / (float)BASE_ASSET_HEIGHT;
        // Assets are designed at 480 px high, so a 720 px display gives a scale of 1.5 and a 240
        // px display gives 0.5.
        BitmapManager manager = new BitmapManager(
                mFilesystem, scale, options);
        
        // For each level...
        for (String levelName : getLevelNames())
        {
            // Get the name of the level file
            String levelFileName = String.format("/levels/%s.level", levelName);
            
            // Load the level JSON file
            JSONObject levelJson;
            // Every level file is read here, so one unreadable or malformed level makes the
            // LevelManager constructor throw a RuntimeException that names the level.
            try
            {
                String config = Filesystems.readIntoString(
                        mFilesystem.openRead(levelFileName));
                levelJson = new JSONObject(config);
            }
            catch (Exception ex)
            {
                throw new RuntimeException(
                        "Could not load JSON file for level: " + levelName,
                        ex);
            }
            
            // Load the texture and uiTexture maps
            try
            {
                // Load the game textures
                JSONObject textures = levelJson.getJSONObject(
                        "textures");
                // Only the first element of the returned pair is used.
                Map<String, String> gameTextures =
                        BitmapManager.loadJsonTextureDefinition(
                                textures, "/textures/")
                        .first();
                for (Map.Entry<String, String> entry : gameTextures.entrySet())
                {
                    // Game and UI texture keys from all levels go into the same manager, so they
                    // share one namespace.
                    manager.addReference(entry.getKey(), entry.getValue());
                }
                
                // Load the UI textures
                JSONObject uiTextures = levelJson.getJSONObject(
                        "uiTextures");
                Map<String, String> uiTextureMap =
                        BitmapManager.loadJsonTextureDefinition(
                                uiTextures, "/textures/")
                        .first();
                for (Map.Entry<String, String> entry : uiTextureMap.entrySet())
                {
                    manager.addReference(entry.getKey(), entry.getValue());
                }
            }
            catch (JSONException ex)
            {
                // A level without a "textures" or "uiTextures" object fails here with the level's
                // name in the message.
                throw new RuntimeException(
                        "Error loading game and UI textures from level: " +
                        levelName,
                        ex);
            }
        }
        
        return manager;
    }


    /**
     * Obtains a sorted set containing the names of all of the levels currently
     * known to the LevelManager.
     * 
     * @return a sorted set containing the names of all of the levels.
     */
    public SortedSet<String> getLevelNames()
    {
        // Get the list of files in the levels folder
        String[] files = mFilesystem.enumerate("/levels/");
        
        // Create a sorted set
        SortedSet<String> retval = new TreeSet<String>();
        
        // If the list is not null...
        if (files != null)
        {
            // For each file...
            for (String file : files)
            {
                // If the file ends with .level and has > 0 other characters...
                if (file.endsWith(".level") && file.length() > 6)
                {
                    // Build the 'proper' filename...
                    String name = file.substring(0, file.length() - 6);
                    
                    // Add the name to the set
                    retval.add(name);
                }
            }
        }
        
        // The names come back in natural String order with duplicates removed. "city.level" yields
        // "city", a file named only ".level" is skipped, and a null listing gives an empty set.
        return retval;
    }
    
    /**
     * Loads the configuration for the level of the given name and returns the
     * configuration. An exception is thrown if the level file cannot be found.
     * 
     * @param levelName the non-null, non-empty name of the level to load.
     * @param progressListener the progress listener that should be used while
     *                         loading the configuration.
     * @return the non-null LevelConfiguration.
     * @throws ConfigurationFileException if the configuration for the level
     *                                    could not be loaded.
     */
    public LevelConfiguration getLevelConfiguration(
            String levelName,
            AirTrafficControlApplication.ProgressListener progressListener)
                throws JsonLevelConfig.ConfigurationFileException
    {
        // Assert that the level name is not null and not empty
        if (levelName == null)
        {
            throw new NullPointerException("levelName was null");
        }
        if (levelName.length() == 0)
        {
            throw new IllegalArgumentException("levelName was empty");
        }
        
        // Load the JSON from the level file
        String fileName = "/levels/" + levelName + ".level";
        // The whole load is reported as one segment running from 0 to 100.
        ProgressSegment progress = new ProgressSegment(
                0, 100, 100, progressListener);
        try
        {
            // Load the config file and return it
            progress.reportProgressPercent(0);
            JSONObject json = Filesystems.readAsJsonStream(
                    mFilesystem.openRead(fileName));
            
            // Load and return the level configuration
            return JsonLevelConfig.loadGameConfig(
                    levelName,
                    json,
                    mBitmapManager,
                    mDisplayWidth,
                    mDisplayHeight,
                    progress);
        }
        catch (IOException ex)
        {
            throw new JsonLevelConfig.ConfigurationFileException(
                    "Error reading config file: " + fileName,
                    ex);
        }
        catch (JSONException ex)
        {
            throw new JsonLevelConfig.ConfigurationFileException(
                    "Error parsing config file as JSON: " + fileName,
                    ex);
        }
        finally
        {
            // Completion is reported even when loading throws, so the listener always sees 100
            // percent.
            progress.reportProgressPercent(100);
        }
    }


    /**
     * Loads and returns the UI-only level configuration for the level of the
     * given name.
     * 
     * @param levelName the non-null, non-empty name of the level to load.
     * @return the non-null UiLevelConfiguration for the given level name.
     * @throws JsonLevelConfig.ConfigurationFileException if the configuration
     *                                                    file could not be
     *                                                    loaded.
     */
    public UiLevelConfiguration getUiLevelConfiguration(String levelName)
            throws JsonLevelConfig.ConfigurationFileException
    {
        // Assert that the level name is not null and not empty
        if (levelName == null)
        {
            throw new NullPointerException("levelName was null");
        }
        if (levelName.length() == 0)
        {
            throw new IllegalArgumentException("levelName was empty");
        }
        
        // Load the JSON from the level file
        String fileName = "/levels/" + levelName + ".level";
        // This is the same file path and error mapping as getLevelConfiguration, but without
        // progress reporting.
        try
        {
            // Load the config file and return it
            JSONObject json = Filesystems.readAsJsonStream(
                    mFilesystem.openRead(fileName));
            
            // Load and return the UI level configuration
            return JsonLevelConfig.loadUiConfig(
                    levelName,
                    json,
                    mBitmapManager,
                    mDisplayWidth,
                    mDisplayHeight);
        }
        catch (IOException ex)
        {
            throw new JsonLevelConfig.ConfigurationFileException(
                    "Error reading config file: " + fileName,
                    ex);
        }
        catch (JSONException ex)
        {
            throw new JsonLevelConfig.ConfigurationFileException(
                    "Error parsing config file as JSON: " + fileName,
                    ex);
        }
    }
    
    
    /**
     * Obtains and returns the bitmap manager used to load bitmaps for levels.
     * @return the bitmap manager.
     */
    public BitmapManager getBitmapManager()
    {
        return mBitmapManager;
    }
}
