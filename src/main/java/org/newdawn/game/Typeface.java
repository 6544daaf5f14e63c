package org.newdawn.game;

/**
 * A typeface to be used for rendering text
 * 
 */
public interface Typeface {
    /**
     * Derive a new typeface from this one with a new size
     * 
     * @param size The new size of the typeface to derive
     * @return The derived typeface
     */
    public Typeface derive(int size);
    
    /**
     * Get the name of this typeface
     * 
     * @return The name of this typeface
     */
    public String getName();
    
    /**
     * Get the width of some text at a given font
     * 
     * @param g The graphics context in which the text is being rendered
     * @param text The text to compute the width for
     * @return The number of pixels that the given text extends across when
     *         rendered in this typeface
     */
    public int getWidth(GraphicsContext g, String text);
}
