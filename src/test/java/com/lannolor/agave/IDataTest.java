package com.lannolor.agave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import emulator.EmulatorRunner;
import emulator.EmulatorSupport;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** IData's record rules: index i is record i + 1; a save appends at the count, replaces below it, refuses beyond. */
@RunWith(EmulatorRunner.class)
public class IDataTest {

	@Test
	public void saveAppendsReplacesAndRefusesAndLoadAnswersMissingIndexes() throws Exception {
		// Starts from no records, so isEmpty and the reads of missing indexes see a fresh store.
		EmulatorSupport.reset();
		IData data = new IData("RMS_T");
		assertTrue(data.isEmpty());
		assertNull(data.loadAsString(0));
		// A missing index reads as 0 through loadAsInt and as null through loadAsString; neither
		// throws.
		assertEquals(0, data.loadAsInt(3));

		data.save(7, 0);
		data.save("zwölf", 1);
		assertFalse(data.isEmpty());
		data.save(9, 3);                       // beyond the count: refused
		assertEquals(2, count());
		data.save(8, 0);                       // replaced
		assertEquals(8, data.loadAsInt(0));
		assertEquals("zwölf", data.loadAsString(1));
		assertEquals(2, count());
		data.save("", 2);                      // appended; an empty record reads back as null
		assertNull(data.loadAsString(2));
		assertNull(data.loadAsString(5));      // missing index
		assertEquals(0, data.loadAsInt(1));    // not a number

		data.clear();
		assertTrue(data.isEmpty());
	}

	/**
	 * Counts through RecordStore itself, so the count does not rest on IData's own reading. The
	 * name must match the one given to IData, and the store is closed even when the count fails.
	 */
	private static int count() throws Exception {
		RecordStore store = RecordStore.openRecordStore("RMS_T", false);
		try {
			return store.getNumRecords();
		} finally {
			store.closeRecordStore();
		}
	}
}
