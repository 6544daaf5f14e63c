package org.newdawn.game;

/**
 * A state of the game. The concept of a state allows clean 
 * separation of game elements.
 * 
 */
public interface GameState {
    /**
     * Initialise the state
     * 
     * @param context The context in which the resource is initialised
     */
    public void init(GameContext context);
    
    /**
     * Indicate the game is entering this state
     * 
     * @param context The context in which the game is transitioning
     */
    public void enter(GameContext context);
    
    
    /**
     * Indicate the game is leaving this state
     * 
     * @param context The context in which the game is transitioning
     */
    public void leave(GameContext context);
    
    /**
     * Update the model for this state
     * 
     * @param context The context in which the state will update
     */
    public void update(GameContext context);
    
    /**
     * Render the state of the game onto the given graphics context
     * 
     * @param context The context with which the state can resolve anything
     * @param g The graphics context to render to
     */
    public void render(GameContext context, GraphicsContext g);

    /**
     * Notification that a mouse button has been pressed
     * 
     * @param x The x coordinate of the mouse on button press
     * @param y The y coordinate of the mouse on button press
     * @param button The button that was pressed on the mouse
     */
    public void mousePressed(int x, int y, int button);

    /**
     * Notification that a mouse button has been released
     * 
     * @param x The x coordinate of the mouse on button release
     * @param y The y coordinate of the mouse on button release
     * @param button The button that was released on the mouse
     */
    public void mouseReleased(int x, int y, int button);

    /**
     * Notification that the mouse has been moved to a new location
     * 
     * @param oldX The previous x coordinate of the mouse
     * @param oldY The previous y coordinate of the mouse
     * @param newX The new x coordinate of the mouse
     * @param newY The new y coordinate of the mouse
     */
    public void mouseMoved(int oldX, int oldY, int newX, int newY);

    /**
     * Notification that the mouse has been dragged to a new location with a button pressed
     * 
     * @param oldX The previous x coordinate of the mouse
     * @param oldY The previous y coordinate of the mouse
     * @param newX The new x coordinate of the mouse
     * @param newY The new y coordinate of the mouse
     */
    public void mouseDragged(int oldX, int oldY, int newX, int newY);

    /**
     * Notification that a key has been pressed
     * 
     * @param key The key that was pressed
     */
    public void keyPressed(int key);

    /**
     * Notification that a key has been released
     * 
     * @param key The key that was released
     */
    public void keyReleased(int key);
}
