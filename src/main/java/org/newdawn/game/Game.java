package org.newdawn.game;

import java.io.IOException;

/**
 * A game that provides the basics required to play
 * 
 */
public interface Game {
    /**
     * Preload any game assets
     * 
     * @param config The configuration to be used in preloading the assets
     * @throws IOException Indicates some assets are missing or couldn't be loaded
     */
    public void preload(GameConfig config) throws IOException;
    
    /**
     * Initialise game resources
     * 
     * @param context The context to initialise with
     */
    public void init(GameContext context);
    
    /**
     * Get the initial state of this game
     * 
     * @param context The context of the game
     * @return The initial state of the game
     */
    public GameState getInitialState(GameContext context);
    
    
    /**
     * Get a list of all the states for this game
     * 
     * @param context The context of the game
     * @return A list of all the states for this game
     */
    public GameState[] getStates(GameContext context);
    
    /**
     * Get a game specific identifier.
     * 
     * @return A identifier for this game
     */
    public String getID();
    
    /**
     * Suspend the game and persist the game state
     * 
     * @param store The store that can be used to write persist state to
     * @throws IOException Indicates failure to store some of the state
     */
    public void suspend(WriteableDataStore store) throws IOException;

    /**
     * Resume the game and reload any state that was persisted previously
     * 
     * @param store The datastore to read the suspend state from
     * @throws IOException Indicates failure to read state
     */
    public void resume(ReadableDataStore store) throws IOException;
    
    /**
     * True if this game requires the keyboard focus
     * 
     * @return True if the game requires the keyboard to play
     */
    public boolean requiresKeyboardFocus();
}
