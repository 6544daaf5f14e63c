package org.newdawn.soccer;

import java.io.IOException;

import org.newdawn.game.GameContext;
import org.newdawn.game.GraphicsContext;
import org.newdawn.game.OffscreenImage;

/**
 * A set of tiles used to depict the soccer pitch
 */
public class TileSet {
	/** The size of the tiles we're working with */
	public static final int TILE_SIZE = 40;
	
	/** The image for the tiles themselves */
	private OffscreenImage set;
	
	/**
	 * Create a new tile set
	 * 
	 * @param context The context in which the game is running
	 * @param ref The reference to the file containing the tile set
	 * @throws IOException Indicates a failure to find the tileset in the classpath
	 */
	public TileSet(GameContext context, String ref) throws IOException {
		// The sheet must be 12 tiles wide to match the index arithmetic in render.
		set = context.loadImage(ref, OffscreenImage.BITMASK);
	}
	
	/**
	 * Render a single tile to the screen at a specified position. Used mostly 
	 * for dynamic effects
	 * 
	 * @param g The graphics context on which we're rendering the tiles
	 * @param tile The tile to render
	 * @param x The x position at which to render the tile 
	 * @param y The y position at which to render the tile 
	 */
	public void render(GraphicsContext g, int tile, int x, int y) {
		// The sheet is row-major, 12 tiles per row. For example, tile 27 is column 3, row 2, with
		// source (120, 80).
		int tx = tile % 12;
		int ty = tile / 12;
		
		g.drawImage(set, x, y, tx * TILE_SIZE, ty * TILE_SIZE, TILE_SIZE, TILE_SIZE);
	}

	/**
	 * Render a double tile to the screen at a specified position. Used mostly 
	 * for dynamic effects
	 * 
	 * @param g The graphics context on which we're rendering the tiles
	 * @param tile The tile to render to the left
	 * @param x The x position at which to render the tile 
	 * @param y The y position at which to render the tile 
	 */
	public void renderDouble(GraphicsContext g, int tile, int x, int y) {
		render(g,tile,x,y);
		// The right half is the next tile index, drawn 40 pixels (one TILE_SIZE) to the right. For
		// tile 11 the right half comes from the start of the next row.
		render(g,tile+1,x+TILE_SIZE,y);
	}
}
