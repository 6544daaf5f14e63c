package org.newdawn.soccer.data;

import java.io.IOException;

import org.newdawn.game.ReadableDataStore;
import org.newdawn.game.WriteableDataStore;
import org.xmlvm.iphone.XMLVMNoAutoReleasePool;

/**
 * The wonderful ball we kick about on our virtual pitch
 */
@XMLVMNoAutoReleasePool
public class Ball {
	/** The speed at which the ball moves */
	private static final float SNAP = 0.3f;
	
	/** The x position of the ball (in tiles) */
	private float x;
	/** The y position of the ball (in tiles) */
	private float y;
	/** The x position moving towards */
	private int mx;
	/** The y position moving towards */
	private int my;
	
	/**
	 * Create a ball at the position specified
	 * 
	 * @param x The x position at which to create the ball (in tiles)
	 * @param y The y position at which to create the ball (in tiles)
	 */
	public Ball(int x, int y) {
		this.x = x;
		this.y = y;
		mx = x;
		my = y;
	}
	
	/**
	 * Get the x position of the ball (in tiles)
	 * @return The ball x tile position
	 */
	public float getX() {
		return x;
	}
	
	/**
	 * Get the y position of the ball (in tiles)
	 * @return The ball y tile position
	 */
	public float getY() {
		return y;
	}
	
	/**
	 * Check if the balls at a position
	 * 
	 * @param x The x position to check
	 * @param y The y position to check
	 * @return True if the ball is at the specified position
	 */
	public boolean at(int x, int y) {
		// Exact float comparison. True only once update has snapped the ball to its target, or
		// after creation or jumpTo.
		return (x == this.x) && (y == this.y);
	}
	
	/**
	 * Jump the ball to a position instantly
	 * 
	 * @param x The x position to jump the ball to
	 * @param y The y position to jump the ball to
	 */
	public void jumpTo(int x, int y) {
		mx = x;
		this.x = x;
		my = y;
		this.y = y;
	}
	
	/**
	 * Kick the ball towards a position
	 * 
	 * @param x The x position we're kicking to
	 * @param y The y position we're kicking to
	 */
	public void kickTo(int x, int y) {
		mx = x;
		my = y;
	}
	
	/**
	 * Check if the ball is moving
	 * 
	 * @return True if the ball is moving
	 */
	public boolean moving() {
		// The target is whole tiles and the position is fractional, so the ball counts as moving
		// until update snaps it exactly.
		return (mx != x) || (my != y);
	}
	
	/**
	 * Update the ball position - done once per frame
	 */
	public void update() {
		if (moving()) {
			float dx = mx - x;
			float dy = my - y;
			
			// moving() guarantees dx or dy is nonzero, so len is never zero here.
			float len = (float) Math.sqrt((dx*dx) + (dy*dy));
			
			// The ball moves 0.3 tiles per frame and snaps once less remains. A kick one tile away
			// passes 0.3, 0.6 and 0.9, then lands on 1.0 on the fourth frame.
			if (len < SNAP) {
				x = mx;
				y = my;
				return;
			} 
			
			x += (dx/len) * SNAP;
			y += (dy/len) * SNAP;
		}
	}

	/**
	 * Read the data in for the ball
	 * 
	 * @param in The data stream from which to read the data
	 * @throws IOException Indicates an IO failure
	 */
	public void resume(ReadableDataStore in) throws IOException {
		// Must match the order in suspend: two ints, then two doubles. A float widens to double
		// exactly, so the position round-trips unchanged.
		mx = in.getInt();
		my = in.getInt();
		x = (float) in.getDouble();
		y = (float) in.getDouble();
	}

	/**
	 * Write the data for the ball
	 * 
	 * @param out The data stream to which to write the data
	 * @throws IOException Indicates an IO failure
	 */
	public void suspend(WriteableDataStore out) throws IOException {
		out.putInt(mx);
		out.putInt(my);
		out.putDouble(x);
		out.putDouble(y);
	}
}
