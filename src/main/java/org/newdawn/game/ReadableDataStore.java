package org.newdawn.game;

import java.io.IOException;

/**
 * A stream that can be used to store data abstractly.
 * 
 */
public interface ReadableDataStore {
    /**
     * Get an Boolean from the stream 
     * 
     * @return The Boolean read from the stream
     * @throws IOException Indicates failure to read
     */
    public boolean getBoolean() throws IOException;
    
    
    /**
     * Get an byte from the stream 
     * 
     * @return The byte read from the stream
     * @throws IOException Indicates failure to read
     */
    public int getByte() throws IOException;
    
    /**
     * Get an int from the stream 
     * 
     * @return The int read from the stream
     * @throws IOException Indicates failure to read
     */
    public int getInt() throws IOException;    

    /**
     * Get an double from the stream 
     * 
     * @return The double read from the stream
     * @throws IOException Indicates failure to read
     */
    public double getDouble() throws IOException;
    
    /**
     * Get a String from the stream 
     * 
     * @return The String read from the stream
     * @throws IOException Indicates failure to read
     */
    public String getString() throws IOException;
}
