/*
 * Writes sensor fixes to a CSV file in the configured log directory. logStart can prune older
 * logs, creates the directory if needed, opens a timestamp-named file and writes two header lines.
 * logFix appends one row per SensorInfo, and logStop flushes and closes the file. logFailed limits
 * error-level logging to the first failure, with later failures logged at debug; logStop resets
 * it. A fix that arrives without a successful logStart is dropped.
 */
package com.vellavex.navigation.guidance;

import com.vellavex.config.Config;
import com.vellavex.navigation.platform.DeviceInfo;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.vellavex.navigation.platform.sensor.SensorInfo;
import com.priretia.javax.microedition.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;

public final class SensorLogWriter {
    /**
     * Set on the first start or write failure; it only changes the log level of later reports.
     */
    private boolean logFailed;
    private boolean keepOldLogs;
    private File logDirectory;
    public SensorLogWriter() {
    	PlatformConfig config = Platform.getApi(PlatformConfig.class);
        this.platform = Platform.getApi(DeviceInfo.class);
        logDirectory = config.getFile(Config.LOG_DIR);
        keepOldLogs = config.getBoolean(Config.SENSORLOG_KEEP);
    }

    private Writer writer;
    private int writeCount = 0;
    private DeviceInfo platform;
    public final void logStart() {
        if (!keepOldLogs) {
			// remove all but the last log
			File[] files = logDirectory.listFiles(new PrefixFileFilter("sensorlog_2"));
			// listFiles returns null when the directory does not exist yet, for example before the
			// first session.
			if (files != null) {
				// find the newest filename
				String newest = "";
				// Keeps the lexicographically greatest name and deletes every other file.
				// Zero-padded timestamps make string order match time order. For example, with b,
				// a, c in that order: newest=b, a is deleted, then b is deleted and c is kept.
				for (File file : files) {
					String fileName = file.getName();
					if (!newest.equals("")) {
						if (newest.compareTo(fileName) < 0) {
							File newestFile = new File(logDirectory, newest);
							newestFile.delete();
							newest = fileName;
						} else if (newest.compareTo(fileName) > 0) {
							file.delete();
						}
					} else {
						newest = fileName;
					}
				}
			}
		}
        try {
        	// If the directory cannot be created, writer stays null, so logFix drops every fix
        	// until the next logStart.
        	if (!logDirectory.isDirectory()) {
        		if (!logDirectory.mkdirs()) {
        			Log.error(Log.SENSORLOG, "SensorLogWriter.logStart(): Cannot open/create directory '"+
        					logDirectory +"'");
        			logFailed = true;
        			return;
        		}
        	}
        	Calendar now = Calendar.getInstance();
        	final StringBuilder filename = new StringBuilder();
        	Log.info(Log.SENSORLOG, "logStart - getFileRootUrl");
        	filename.append(logDirectory.getAbsolutePath() + "/sensorlog_");
        	filename.append(now.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so index 2 becomes "03". Padding each field to two
            // digits keeps names at a fixed width for the sort used in pruning.
            int m = now.get(Calendar.MONTH) + 1;
            if (m < 10)
                filename.append("0");
        	filename.append(m);
            int d = now.get(Calendar.DAY_OF_MONTH);
            if (d < 10)
                filename.append("0");
        	filename.append(d);
        	filename.append("T");
            int h = now.get(Calendar.HOUR_OF_DAY);
            if (h < 10)
                filename.append("0");
        	filename.append(h);
            int min = now.get(Calendar.MINUTE);
            if (min < 10)
                filename.append("0");
        	filename.append(min);
            int s = now.get(Calendar.SECOND);
            if (s < 10)
                filename.append("0");
            filename.append(s);
            filename.append(".csv");
        	String file = filename.toString();
        	Log.info(Log.SENSORLOG, "logStart - " + file); 
        	FileWriter fileStream = new FileWriter(file);
        	writer = new BufferedWriter(fileStream);
        	Log.info(Log.SENSORLOG, "logStart - fileStream.println"); 
        	String deviceName = platform.getDeviceName();
        	// The first line holds the start time in milliseconds and the device name; the second
        	// line names the columns.
        	String header = System.currentTimeMillis() + "," + deviceName + ",compassAvailable=true\n";
        	writer.write(header);
        	header = "realtime,locationmethod,gpserror,latitude,longitude,altitude,speed,heading,horizEPE,vertEPE,nmea" +
			  ",,,,,,compassAccuracy,compassValues,numSats,extras\n";
        	writer.write(header);
        }
        catch(IOException e) {
        	Log.error(Log.SENSORLOG, "SensorLogWriter.logStart(): IOException ", e);
        	logFailed = true;
        }
    }

	/**
	 * Leaves the file untouched when writer is null. Resetting logFailed lets the next session
	 * report its first error at error level again.
	 */
	public final void logStop() {
        try {
        	if (writer != null)
    		{
        		writer.flush();
        		writer.close();
        		writer = null;
    		}
        }
        catch(IOException e) {
        	Log.error(Log.SENSORLOG, "SensorLogWriter exception ", e);
        }
        logFailed = false;
    }
    
    public final void logFix(SensorInfo info) {
    	// Only the first missing-writer call is logged as an error; the rest are logged at debug.
    	if (writer == null) {
    		if (!logFailed) {
	    		Log.error(Log.SENSORLOG, "writing to sensorlog without logStart()");
	    		logFailed = true;
    		} else {
	    		Log.debug(Log.SENSORLOG, "writing to sensorlog without success in logStart()");
    		}
    		return;
    	}
        try
        {
            StringBuilder writeBuffer = new StringBuilder();
            writeBuffer.append(info.timestamp);
            writeBuffer.append(",");
            writeBuffer.append(info.locationMethod);
            writeBuffer.append(",");
            writeBuffer.append(info.realTime);
            writeBuffer.append(",");
            writeBuffer.append(info.latitude+"");
            writeBuffer.append(",");
            writeBuffer.append(info.longitude+"");
            writeBuffer.append(",");
            writeBuffer.append(info.altitude+"");
            writeBuffer.append(",");
            writeBuffer.append(info.speed+"");
            writeBuffer.append(",");
            // The heading value is left empty when absent, but the comma is still written so later
            // columns stay aligned.
            if (info.hasHeading)
            	writeBuffer.append(info.heading+"");
            writeBuffer.append(",");
            writeBuffer.append(info.horizEpe+"");
            writeBuffer.append(",");
            writeBuffer.append(",");
            // Fixed quoted placeholders take the nmea and extras columns.
            writeBuffer.append("\"");
            writeBuffer.append("<was nmea>");
            writeBuffer.append("\"");
            writeBuffer.append(",,,,,,");
            writeBuffer.append(",");
            writeBuffer.append(",");
            writeBuffer.append(info.numSats);
            writeBuffer.append(",");
            writeBuffer.append("\"");
            writeBuffer.append("<extras>");
            writeBuffer.append("\"");
            writeBuffer.append(",");
            
            // The debug copy is logged without the trailing newline.
            if (Log.SENSORLOG.debugEnabled()) Log.debug(Log.SENSORLOG, writeBuffer.toString());
            writeBuffer.append("\n");
            writer.write(writeBuffer.toString());
            // Flushes when the count before incrementing is 0, 10, 20 and so on, so up to nine
            // rows can stay buffered. The count is never reset, so it also runs across sessions.
            if (writeCount++ % 10 == 0)
            	writer.flush();
        }
        catch(IOException e)
        {
        	if (!logFailed) {
	    		Log.error(Log.SENSORLOG, "cannot write sensorlog", e);
	    		logFailed = true;
        	} else {
        		Log.debug(Log.SENSORLOG, "cannot write sensorlog", e);
        	}
        }
    }
}
