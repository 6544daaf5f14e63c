package org.newdawn.game.java2d;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.newdawn.game.ReadableDataStore;
import org.newdawn.game.WriteableDataStore;

/**
 * A simple implementation of a data store allowing
 * games data to be stored/retrieved from memory
 */
public class InMemoryDataStore implements ReadableDataStore, WriteableDataStore {
	/** The small amount of data we're currently holding */
	protected byte[] data = new byte[10000];
	/** The byte array we write to */
	private ByteArrayOutputStream bout;
	/** The data input stream to read the content */
	private DataInputStream din;
	/** The data output stream to write the content */
	private DataOutputStream dout;
	
	/**
	 * Prepare to read the data currently held
	 */
	public void initRead() {
		// Reading always starts at the beginning of the held bytes. Before the first endWrite, the
		// held bytes are the initial 10000-byte array.
		din = new DataInputStream(new ByteArrayInputStream(data));
	}

	/**
	 * Prepare to write a new set of data
	 */
	public void initWrite() {
		// Each write starts a fresh buffer. Held data is replaced only at endWrite, so a write
		// that is never ended leaves the previous data readable.
		bout = new ByteArrayOutputStream();
		dout = new DataOutputStream(bout);
	}

	/**
	 * Finish writing and keep the written data
	 */
	public void endWrite() {
		// Requires initWrite first. Keeps exactly the bytes written, so reading past them throws
		// EOFException.
		data = bout.toByteArray();
	}

	/**
	 * Finish reading
	 */
	public void endRead() {
	}

	/**
	 * @see org.newdawn.game.ReadableDataStore#getBoolean()
	 */
	public boolean getBoolean() throws IOException {
		// Values must be read in the same order and types they were written, after initRead.
		return din.readBoolean();
	}

	/**
	 * @see org.newdawn.game.ReadableDataStore#getByte()
	 */
	public int getByte() throws IOException {
		// readByte is signed, so putByte(200) reads back as -56.
		return din.readByte();
	}

	/**
	 * @see org.newdawn.game.ReadableDataStore#getDouble()
	 */
	public double getDouble() throws IOException {
		return din.readDouble();
	}

	/**
	 * @see org.newdawn.game.ReadableDataStore#getInt()
	 */
	public int getInt() throws IOException {
		return din.readInt();
	}

	/**
	 * @see org.newdawn.game.ReadableDataStore#getString()
	 */
	public String getString() throws IOException {
		return din.readUTF();
	}

	/**
	 * @see org.newdawn.game.WriteableDataStore#putBoolean(boolean)
	 */
	public void putBoolean(boolean b) throws IOException {
		dout.writeBoolean(b);
	}

	/**
	 * @see org.newdawn.game.WriteableDataStore#putByte(int)
	 */
	public void putByte(int x) throws IOException {
		dout.writeByte(x);
	}

	/**
	 * @see org.newdawn.game.WriteableDataStore#putDouble(double)
	 */
	public void putDouble(double d) throws IOException {
		dout.writeDouble(d);
	}

	/**
	 * @see org.newdawn.game.WriteableDataStore#putInt(int)
	 */
	public void putInt(int i) throws IOException {
		dout.writeInt(i);
	}

	/**
	 * @see org.newdawn.game.WriteableDataStore#putString(java.lang.String)
	 */
	public void putString(String s) throws IOException {
		// writeUTF stores a two-byte length, so strings over 65535 encoded bytes throw
		// UTFDataFormatException.
		dout.writeUTF(s);
	}

}
