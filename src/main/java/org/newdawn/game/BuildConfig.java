package org.newdawn.game;

/**
 * A place to store build flags that at runtime to make the game lite
 * 
 */
public class BuildConfig {
    /** True if we're running the lite version of the game */
    public static boolean LITE = false;
}
