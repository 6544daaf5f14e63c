package org.newdawn.soccer;

/**
 * The context of a match being played
 */
public interface MatchContext {
	/**
	 * Show the dialog with the given text
	 * 
	 * @param text The lines of text describing the dialog
	 */
	public void showDialog(String text[]);
}
