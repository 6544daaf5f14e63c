package org.newdawn.game;

import java.io.IOException;

/**
 * A context provided by the engine that gives access
 * to some core gaming resources.
 * 
 */
public interface GameContext {
    /**
     * Load an image from a resource.
     * 
     * @param ref The reference to the image to load
     * @param trans The transparency (see OffscreenImage) to use when
     * creating the image
     * @return The image that was loaded
     * @throws IOException Indicates a resource loading failure
     */
    public OffscreenImage loadImage(String ref, int trans) throws IOException;
    
    /**
     * Load a typeface from a resource.
     *
     * @param ref The reference to the font to load
     * @return The font that was loaded
     * @throws IOException Indicates a resource loading failure
     */
    public Typeface loadTypeface(String ref) throws IOException;
    
    /**
     * Load a sound from a resource.
     * 
     * @param ref The reference to the sound to load
     * @return The sound that was loaded
     * @throws IOException Indicates a resource loading failure
     */
    public Sound loadSound(String ref) throws IOException;
    
    /**
     * Enqueue a task to be run
     * 
     * @param task The task to enqueue
     */
    public void execute(Task task);
    
    /**
     * Retrieve a state value by key
     * 
     * @param key The key associated with the value to retrieve
     * @return The value stored (or null)
     */
    public String getState(String key);
    
    /**
     * Store a state value
     * 
     * @param key The key associated with the value to store
     * @param value The value to store associated to the key
     */
    public void storeState(String key, String value);
    
    /**
     * Indicate to the context that the game is switching its state
     * 
     * @param newState The new state that the game is transitioning to
     */
    public void changeState(GameState newState);
 
    /**
     * Get the sin of the angle value
     * 
     * @param t The angle to get the sin for 
     * @return The sin of the angle value
     */
    public float sin(float t);

    /**
     * Get the cos of the angle value
     * 
     * @param t The angle to get the cos for 
     * @return The cos of the angle value
     */
    public float cos(float t);

    /**
     * Get the square root of a given value
     * 
     * @param x The value to get the square root of
     * @return The square root of the value
     */
    public float sqrt(float x);
    
    /**
     * Check if the sound is enabled
     * 
     * @return True if the sound is on
     */
    public boolean isSoundOn();
    
    /**
     * Toggle sound on/off
     * 
     * @param soundOn True if the sound should be on
     */
    public void setSoundOn(boolean soundOn);
}
