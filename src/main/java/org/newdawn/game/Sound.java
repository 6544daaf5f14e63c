package org.newdawn.game;

/**
 * A sound, a thing that makes a different noise!
 * 
 */
public interface Sound {
    /**
     * Play/Trigger the sound playback.
     */
    public void play();
}
