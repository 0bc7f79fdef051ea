/*
 * Writes a small binary track file and checks that the reader's listener receives its second
 * record with position, course, speed and fix converted. The file is a little-endian record count
 * followed by fixed 26-byte records, and the first location delivered is expected to come from the
 * fix-3 record.
 */
package com.fenlerix.location;

import static org.junit.Assert.assertEquals;

import com.rennorex.location.BasicLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class LocationFileReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each record is 26 bytes: an 8-byte big-endian value, then little-endian fields of 4, 4, 4,
	 * 2, 2 and 2 bytes. The byte order is switched back after the long because order() stays set
	 * on the buffer.
	 */
	private static void record(ByteBuffer buffer, float lat, float lon, int fix) {
		buffer.order(ByteOrder.BIG_ENDIAN).putLong(0L);
		buffer.order(ByteOrder.LITTLE_ENDIAN).putInt(10000).putFloat(lat).putFloat(lon)
				.putShort((short) 900).putShort((short) 360).putShort((short) fix);
	}

	@Test
	public void replaysFixedRecords() throws Exception {
		// A 4-byte count followed by two records, 56 bytes in all.
		ByteBuffer buffer = ByteBuffer.allocate(4 + 2 * 26).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(2);
		record(buffer, 45.5f, 4.25f, 1);
		record(buffer, 46.5f, 5.25f, 3);
		File file = folder.newFile("track.bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(buffer.array());
		}

		final BlockingQueue<BasicLocation> received = new ArrayBlockingQueue<>(100);
		LocationFileReader reader = new LocationFileReader(file.getPath());
		reader.startListening(new LocationListener2() {
			public void onLocation(BasicLocation loc) {
				received.offer(loc);
			}
		});
		// Waits up to 5 s. The first location received must be the fix-3 record, so the fix-1
		// record is not delivered.
		BasicLocation location = received.poll(5, TimeUnit.SECONDS);
		reader.stopListening();

		assertEquals(46.5, location.getLatitude(), 1e-6);
		assertEquals(5.25, location.getLongitude(), 1e-6);
		// The stored 900 comes back as course 90 and the stored 10000 as speed 10.
		assertEquals(90f, location.getCourse(), 0f);
		assertEquals(10f, location.getSpeed(), 1e-4f);
		assertEquals(3, location.getFix());
	}
}
