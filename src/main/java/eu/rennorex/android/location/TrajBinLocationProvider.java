package eu.rennorex.android.location;

import android.location.LocationListener;

import com.fenlerix.location.LocationFileReader;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays locations from a binary track file. The reader exists only while at least one listener is
 * registered.
 */
public final class TrajBinLocationProvider extends LocationProvider
{
	private final AtomicInteger listenerCount = new AtomicInteger(0);	
	private LocationFileReader binClient;
	// Copied on each change, so the reader thread can go through it while a listener is removed.
	final CopyOnWriteArrayList<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();
	private final String binFile;
	
	public TrajBinLocationProvider(String binFile) {
		this.binFile = binFile;
	}
	
	@Override
	public final boolean isEnabled()
	{
		return true;
	}

	@Override
	public final void addListener(LocationListener arg0)
	{
		synchronized(listeners)
		{
			// The listener is in place before the reader starts, so the first fix reaches it.
			listeners.add(arg0);
			// The first listener opens a new reader on the file, and the last one stops it and
			// drops it.
			if(1 == listenerCount.incrementAndGet())
			{
				binClient = new LocationFileReader(binFile);
				binClient.startListening(new BinListener(this));
			}
		}
	}

	@Override
	public final void removeListener(LocationListener arg0)
	{
		synchronized(listeners)
		{
			if(listeners.remove(arg0) && 0 == listenerCount.decrementAndGet())
			{
				binClient.stopListening();
				binClient = null;
			}
		}
	}
}
