package org.newdawn.game;

/**
 * A task to be executed
 * 
 */
public interface Task {
    /**
     * Run the task
     */
    public void run();
}
