/*
 * Checks that InMemoryDataStore reads values back in the order and types they were written, that
 * only an ended write replaces the data, and that reading past the end throws EOFException.
 */
package org.newdawn.game.java2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;

import org.junit.Test;

public class InMemoryDataStoreTest {
	@Test
	public void readsBackWhatTheLastEndedWriteHeld() throws Exception {
		InMemoryDataStore store = new InMemoryDataStore();
		store.initWrite();
		store.putBoolean(true);
		store.putInt(-7);
		store.putDouble(2.5);
		store.putString("Place Goaly");
		store.putByte(12);
		store.endWrite();

		// a write that isn't ended leaves the data as it was
		store.initWrite();
		store.putInt(99);

		// Reading starts while the second write is still open, and the 99 is never seen.
		store.initRead();
		assertTrue(store.getBoolean());
		assertEquals(-7, store.getInt());
		assertEquals(2.5, store.getDouble(), 0);
		assertEquals("Place Goaly", store.getString());
		assertEquals(12, store.getByte());
		try {
			store.getInt();
			fail("read past what was written");
		} catch (EOFException e) {
		}
		store.endRead();
	}
}
