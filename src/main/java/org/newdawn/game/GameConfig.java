package org.newdawn.game;

import java.net.URL;

/**
 * A configuration for a game
 * 
 */
public interface GameConfig {
    /**
     * Get a parameter from the configuration
     * 
     * @param name The name of the parameter to retrieve
     * @return The value of null if no parameter is available
     */
    public String getParameter(String name);
    
    /**
     * Get the codebase from which assets can be resolved
     * 
     * @return The base URL for code
     */
    public URL getCodeBase();
}
