/*
 * Replays location fixes from a binary file on its own thread, passing usable fixes to a
 * LocationListener2. startListening stores the listener and starts the thread. run then loops over
 * the whole file from its start until stopListening clears the flag and joins. Each pass reads a
 * 4-byte record count, then fixed 26-byte records, pausing after each record by a delay taken from
 * that record.
 */
package com.fenlerix.location;

import com.rennorex.location.BasicLocation;
import com.rennorex.location.ByteDecoder;
import com.rennorex.units.speed.SpeedConverter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class that simulate a location provider by taking a file containing the location records and process them.
 */
public final class LocationFileReader extends Thread {

    /**
     * Written by startListening and stopListening, read by the worker loop and the per-record loop
     * to decide whether to continue.
     */
    private boolean running;
    private LocationListener2 listener;
    private String filePath;
    /**
     * 8 + 4 + 4 + 4 + 2 + 2 + 2 = 26 bytes per record, matching the reads in run: timestamp,
     * delta, latitude, longitude, heading, speed, fix type.
     */
    private static int RECORD_SIZE = 8 + 4 + 4 + 4 + 2 + 2 + 2; // long + int + 2 floats + 3 short
    public LocationFileReader(String filePath) {
        this.filePath = filePath;
        running = false;
    }

    public final void startListening(LocationListener2 locationListener) {
        this.listener = locationListener;
        running = true;
        // start() is called only when the thread is not alive, so calling this again while running
        // just replaces the listener.
        if(!isAlive()) {
            start();
        }
    }

    @Override
    public final void run() {
        try {
            RandomAccessFile raf = new RandomAccessFile(filePath, "r");

            byte[] buffer = new byte[4];
            int count;
            BasicLocation loc;
            int deltaTime;
            long deltaTimeBuff;
            short fixType;
            float speed;
            short speedBuff;
            int heading;
            short headingBuff;
            float lon;
            float lat;
            while (running) {
                // Read the whole file, then restart
                raf.seek(0);
                // Read number of records, and then dispatch for all records
                raf.read(buffer, 0, 4);
                count = ByteDecoder.readInt(buffer);
                // Stops at the declared count, on a stop request, or when fewer than 26 bytes
                // remain, so a truncated final record is never read.
                for (int index = 0; index < count && running && (raf.getFilePointer() + RECORD_SIZE) <= raf.length(); index++) {
                    raf.readLong(); // Removing timeStamp
                    raf.read(buffer, 0, 4);
                    deltaTime = ByteDecoder.readInt(buffer);
                    raf.read(buffer, 0, 4);
                    lat = ByteDecoder.readFloat(buffer);
                    raf.read(buffer, 0, 4);
                    lon = ByteDecoder.readFloat(buffer);
                    raf.read(buffer, 0, 2);
                    headingBuff = ByteDecoder.readShort(buffer);
                    raf.read(buffer, 0, 2);
                    speedBuff = ByteDecoder.readShort(buffer);
                    raf.read(buffer, 0, 2);
                    fixType = ByteDecoder.readShort(buffer);

                    // Only fix types 2 and 3 are dispatched
                    switch (fixType) {
                        case 2:
                        case 3:
                            // Integer division drops the tenths before conversion: a stored 457
                            // becomes 45, and a heading of 1234 becomes 123.
                            speed = SpeedConverter.convert(speedBuff / 10, 1, 0);
                            heading = headingBuff / 10;
                            loc = new BasicLocation(lat, lon, heading, speed, System.currentTimeMillis(), fixType, 0);
                            listener.onLocation(loc);
                    }

                    // The delta is divided by 1000 and used as milliseconds: 2000000 sleeps 2000
                    // ms, and any negative result sleeps 1000 ms.
                    deltaTimeBuff = deltaTime / 1000;
                    if (deltaTimeBuff < 0) {
                        deltaTimeBuff = 1000;
                    }
                    Thread.sleep(deltaTimeBuff);
                }
            }

            // Reached only after running turns false and the current pass ends; an exception skips
            // it.
            raf.close();
        } catch (FileNotFoundException e1) {
            new StringBuilder("Could not open file ").append(filePath);
        } catch (IOException e2) {
            new StringBuilder("Error while dealing with file ").append(filePath);
        } catch (InterruptedException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Clearing the flag ends the loops at their next check; join blocks the caller until the
     * current sleep and record finish.
     */
    public final void stopListening() {
        running = false;
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
