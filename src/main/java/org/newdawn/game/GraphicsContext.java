package org.newdawn.game;

/**
 * A graphics context used to render a game. This interface provides the minimal
 * functionality required by the game engine without tying it to any one graphics
 * API.
 * 
 */
public interface GraphicsContext {
    /** An easy reference to black */
    public static final int BLACK = 0x000000;
    /** An easy reference to yellow */
    public static final int YELLOW = 0xFFFF00;
    /** An easy reference to white */
    public static final int WHITE = 0xFFFFFF;
    /** An easy reference to blue */
    public static final int BLUE = 0x0000FF;
    /** An easy reference to green */
    public static final int GREEN = 0x00FF00;
    /** An easy reference to red */
    public static final int RED = 0xFF0000;
    
    /**
     * Set the color to be used with the graphics context. The format is hex
     * color (0xRRGGBB).
     * 
     * @param color The color to be used
     */
    public void setColor(int color);
    
    /**
     * Translate the axis 
     * 
     * @param x The amount to translate the x axis by
     * @param y The amount to translate the y axis by
     */
    public void translate(int x, int y);
    
    /**
     * Scale the axis
     * 
     * @param scaleX The amount to scale the x axis by
     * @param scaleY The amount to scale the y axis by
     */
    public void scale(float scaleX, float scaleY);
    
    /**
     * Rotate the axis (about the Z axis)
     * 
     * @param t The angle to rotate by in radians
     */
    public void rotate(float t);
    
    /**
     * Set the typeface to be used. A typeface has both a font
     * and size associated with it
     * 
     * @param typeface The typeface to use
     */
    public void setFont(Typeface typeface);
    
    /**
     * Get the typeface being used
     * 
     * @return The typeface being used
     */
    public Typeface getFont();
    
    /**
     * Draw a string to the game display
     * 
     * @param str The string to draw
     * @param x The x coordinate at which to draw the string
     * @param y The y coordinate at which to draw the string
     */
    public void drawString(String str, int x, int y);
    
    /**
     * Get the width of some text at a given font
     * 
     * @param str The string to find the width of
     * @return The width of the string 
     */
    public int stringWidth(String str);
    
    /**
     * Draw an outline rectangle on the display
     * 
     * @param x The x coordinate of the rectangle to draw
     * @param y The y coordinate of the rectangle to draw
     * @param width The width of the rectangle to draw
     * @param height The height of the rectangle to draw
     */
    public void drawRect(int x, int y, int width, int height);
    
    /**
     * Draw an filled rectangle on the display
     * 
     * @param x The x coordinate of the rectangle to draw
     * @param y The y coordinate of the rectangle to draw
     * @param width The width of the rectangle to draw
     * @param height The height of the rectangle to draw
     */
    public void fillRect(int x, int y, int width, int height);
    
    /**
     * Draw a line on the display
     * 
     * @param x1 The x coordinate of the start of the line to draw
     * @param y1 The y coordinate of the start of the line to draw
     * @param x2 The x coordinate of the end of the line to draw
     * @param y2 The y coordinate of the end of the line to draw
     */
    public void drawLine(int x1, int y1, int x2, int y2);
    
    /**
     * Draw an whole image onto the display.
     * 
     * 
     * @param img The image to be drawn
     * @param x The x coordinate of the left hand corner
     * @param y The y coordinate of the left hand corner
     */
    public void drawImage(OffscreenImage img, int x, int y);

    /**
     * Draw a part of an image onto the display.
     * 
     * @param img The image to be drawn
     * @param dx The destination x coordinate of the left hand corner
     * @param dy The destination y coordinate of the left hand corner
     * @param sx The source x coordinate of the left hand corner
     * @param sy The source y coordinate of the left hand corner
     * @param width The width of the area to draw
     * @param height The height of the area to draw
     */
    public void drawImage(OffscreenImage img, int dx, int dy, 
                          int sx, int sy, 
                          int width, int height);

    /**
     * Clear the screen
     * 
     * @param width The width of the area to clear
     * @param height The height of the area to clear
     */
    public void clear(int width, int height);

    /**
     * Set whether we want anti alias or not
     * @param antialias True if we want anti alias
     */
	public void setAntialias(boolean antialias);

    /**
     * Set the line width of the line drawn to the context
     * 
     * @param i The number of pixels to draw a line in
     */
	public void setLineWidth(int i);
}
