package org.newdawn.game.android;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.newdawn.game.ReadableDataStore;
import org.newdawn.game.WriteableDataStore;

/**
 * Stores every value in one byte array under a single bundle key. Values must be read back in the
 * same order and with the same types they were written.
 */
public class BundleDataStore implements ReadableDataStore, WriteableDataStore {
	/** The key under which the application data is stored in the bundle */
	private static final String DATA_KEY = "aboid_data";
	/** True if there is data stored in the bundle */
	private boolean hasData = true;
	/** The bundle */
	private Bundle bundle;
	/** The output data stream on which data is stored */
	private ByteArrayOutputStream bout;
	/** The data output stream used to write to processed output */
	private DataOutputStream dout;
	/** The data input stream used to read the data from */
	private ByteArrayInputStream bin;
	/** The data input stream used to try and read data */
	private DataInputStream din;
	
	
	/**
	 * The read side is a snapshot of the bundle taken at construction. Writes go to a separate
	 * buffer and reach the bundle only on commit. Without saved data the input stream stays null,
	 * so callers check hasData before reading.
	 */
	public BundleDataStore(Bundle bundle) {
		this.bundle = bundle;
		this.bout = new ByteArrayOutputStream();
		this.dout = new DataOutputStream(bout);
		
		if (bundle.getByteArray(DATA_KEY) != null) {
			this.bin = new ByteArrayInputStream(bundle.getByteArray(DATA_KEY));
			this.din = new DataInputStream(bin);
		} else {
			hasData = false;
		}
	}
	
	public boolean hasData() {
		return hasData;
	}
	
	/**
	 * Copy the current data out to the bundle
	 */
	public void commit() {
		// Replaces any earlier data under the key with everything written so far.
		bundle.putByteArray(DATA_KEY, bout.toByteArray());
	}
	
	/**
	 * @see org.newdawn.game.ReadableDataStore#getBoolean()
	 */
	@Override
	public boolean getBoolean() throws IOException {
		return din.readBoolean();
	}

	/**
	 * @see org.newdawn.game.ReadableDataStore#getDouble()
	 */
	@Override
	public double getDouble() throws IOException {
		return din.readDouble();
	}

	/**
	 * @see org.newdawn.game.ReadableDataStore#getInt()
	 */
	@Override
	public int getInt() throws IOException {
		return din.readInt();
	}

	/**
	 * @see org.newdawn.game.ReadableDataStore#getString()
	 */
	@Override
	public String getString() throws IOException {
		return din.readUTF();
	}

	/**
	 * @see org.newdawn.game.WriteableDataStore#putBoolean(boolean)
	 */
	@Override
	public void putBoolean(boolean b) throws IOException {
		dout.writeBoolean(b);
	}

	/**
	 * @see org.newdawn.game.WriteableDataStore#putDouble(double)
	 */
	@Override
	public void putDouble(double d) throws IOException {
		dout.writeDouble(d);
	}

	/**
	 * @see org.newdawn.game.WriteableDataStore#putInt(int)
	 */
	@Override
	public void putInt(int i) throws IOException {
		dout.writeInt(i);
	}

	/**
	 * @see org.newdawn.game.WriteableDataStore#putString(java.lang.String)
	 */
	@Override
	public void putString(String value) throws IOException {
		// writeUTF uses a two-byte length prefix, so a string longer than 65535 encoded bytes
		// throws here.
		dout.writeUTF(value);
	}

	/**
	 * @see org.newdawn.game.ReadableDataStore#getByte()
	 */
	@Override
	public int getByte() throws IOException {
		// readByte sign-extends: a stored 200 reads back as -56, because writeByte keeps only the
		// low 8 bits.
		return din.readByte();
	}

	/**
	 * @see org.newdawn.game.WriteableDataStore#putByte(int)
	 */
	@Override
	public void putByte(int value) throws IOException {
		dout.writeByte(value);
	}
	
}
