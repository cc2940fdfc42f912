package uk.calnotra.android.gametools.textures;

/**
 * The default shared texture.
 * 
 * 
 */
public class DefaultTexture {

}
