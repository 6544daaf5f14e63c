package org.newdawn.soccer;

import java.io.IOException;

import org.newdawn.game.GameContext;
import org.newdawn.game.OffscreenImage;
import org.newdawn.game.Sound;
import org.newdawn.game.Typeface;

/**
 * The images we'll be using for this game
 */
public class Images {
	/** The board shown in the game */
	public static OffscreenImage board;
	/** The top border of the game */
	public static OffscreenImage top;
	/** The bottom border of the game */
	public static OffscreenImage bottom;
	/** The game logo */
	public static OffscreenImage logo;
	/** The logo for your mobile */
	public static OffscreenImage moblogo;
	/** The font to use */
	public static Typeface font;
	/** The tiles used */
	public static TileSet tiles;
	/** The tournament win screen */
	public static OffscreenImage tornwin;
	/** The red card to indicate a foul */
	public static OffscreenImage redcard;
	/** The yellow card to indicate a foul */
	public static OffscreenImage yellowcard;
	/** The goal messgae */
	public static OffscreenImage goal;
	/** The fulltime message */
	public static OffscreenImage fulltime;
	/** The sound of whistling and kicking */
	public static Sound whiskick;
	/** A cheer from an audience */
	public static Sound cheering;
	/** A groan from the audience */
	public static Sound oooh;
	/** The longer end whistle */
	public static Sound whisend;
	/** A single kick sound */
	public static Sound kick;

	
	/**
	 * Init the images we'll use
	 * 
	 * @param context The context the game is running in
	 * @throws IOException Indicates something was broken in the installation
	 */
	public static void init(GameContext context) throws IOException {
		// Every asset comes from a fixed classpath path. The first one that fails throws
		// IOException, and later fields stay null.
		board = context.loadImage("assets/res/board.png", OffscreenImage.OPAQUE);
		tornwin = context.loadImage("assets/res/tornwin.png", OffscreenImage.TRANSLUCENT);
		redcard = context.loadImage("assets/res/redcard.png", OffscreenImage.TRANSLUCENT);
		moblogo = context.loadImage("assets/res/moblogo.png", OffscreenImage.TRANSLUCENT);
		yellowcard = context.loadImage("assets/res/yellowcard.png", OffscreenImage.TRANSLUCENT);
		goal = context.loadImage("assets/res/goal.png", OffscreenImage.TRANSLUCENT);
		fulltime = context.loadImage("assets/res/fulltime.png", OffscreenImage.TRANSLUCENT);
		top = context.loadImage("assets/res/top.png", OffscreenImage.BITMASK);
		bottom = context.loadImage("assets/res/bottom.png", OffscreenImage.BITMASK);
		logo = context.loadImage("assets/res/logo.png", OffscreenImage.TRANSLUCENT);
		// TileSet loads its sheet through the same loadImage call, with BITMASK transparency.
		tiles = new TileSet(context, "assets/res/tiles.png");
		font = context.loadTypeface("assets/res/font.ttf").derive(20);
		// Sounds load after all images, so a missing sound is only reported once every image has
		// loaded.
		whiskick = context.loadSound("assets/res/whiskick.wav");
		cheering = context.loadSound("assets/res/cheering.wav");
		oooh = context.loadSound("assets/res/oooh.wav");
		whisend = context.loadSound("assets/res/whisend.wav");
		kick = context.loadSound("assets/res/kick.wav");
	}
}
