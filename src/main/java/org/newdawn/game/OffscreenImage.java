package org.newdawn.game;

/**
 * An image that can be rendered by the game engine to the 
 * graphics context.
 * 
 */
public interface OffscreenImage {
    /** Constant indicating this image has no transparent pixels */
    public static final int OPAQUE = 1;
    /** Constant indicating this image has 1 bit transparency */
    public static final int BITMASK = 2;
    /** Constant indicating this image has full transparency */
    public static final int TRANSLUCENT = 3;
    
    /**
     * Get the width of the image
     * 
     * @return The width of the image
     */
    public int getWidth();
    
    /**
     * Get the height of the image
     * 
     * @return The height of the image
     */
    public int getHeight();
}
