package org.newdawn.game;

import java.io.IOException;

/**
 * A stream that can be used to store data abstractly.
 * 
 */
public interface WriteableDataStore {
    /**
     * Write a boolean value out the the stream
     * 
     * @param value The value to write out the the stream
     * @throws IOException Indicates a failure to write out to the stream
     */
    public void putBoolean(boolean value) throws IOException;

    /**
     * Write a byte out the the stream
     * 
     * @param value The value to write out the the stream
     * @throws IOException Indicates a failure to write out to the stream
     */
    public void putByte(int value) throws IOException;
    
    /**
     * Write a int out the the stream
     * 
     * @param value The value to write out the the stream
     * @throws IOException Indicates a failure to write out to the stream
     */
    public void putInt(int value) throws IOException;
    
    /**
     * Write a double out the the stream
     * 
     * @param value The value to write out the the stream
     * @throws IOException Indicates a failure to write out to the stream
     */
    public void putDouble(double value) throws IOException;
    
    /**
     * Write a String out the the stream
     * 
     * @param value The value to write out the the stream
     * @throws IOException Indicates a failure to write out to the stream
     */
    public void putString(String value) throws IOException;
}
