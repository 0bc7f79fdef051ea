/*
 * Replays a synthetic track and a binary trajectory file through two location providers and checks
 * the fixes their listeners get. Each test adds a listener that queues fixes, takes the fixes it
 * expects with a five-second limit each, then removes the listener. The trajectory test first
 * writes a little-endian file made of a record count followed by fixed-size records.
 */
package eu.rennorex.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplayLocationProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Queues each fix so the test thread can block on it whatever thread the provider delivers
     * from; next fails with "no fix" once five seconds pass without one.
     */
    private static final class Fixes implements LocationListener {
        final LinkedBlockingQueue<Location> queue = new LinkedBlockingQueue<Location>();

        @Override
        public void onLocationChanged(Location location) {
            queue.add(location);
        }

        Location next() throws InterruptedException {
            Location location = queue.poll(5, TimeUnit.SECONDS);
            assertTrue("no fix", location != null);
            return location;
        }
    }

    @Test
    public void simulatedTrackRunsToItsEndAndStops() throws Exception {
        // "lon,lat,speed" points 11 m apart at 20 m/s, not looping: the second fix is the end.
        TrackLocationProvider provider = new TrackLocationProvider("2.0,48.0,20 2.0,48.0001", 20, false, 0, 1);
        Fixes fixes = new Fixes();
        provider.addListener(fixes);
        Location start = fixes.next();
        Location end = fixes.next();
        provider.removeListener(fixes);

        assertEquals(48.0, start.getLatitude(), 0.00005);
        assertEquals(20f, start.getSpeed(), 0f);
        assertEquals(48.0001, end.getLatitude(), 1e-9);
        assertEquals(2.0, end.getLongitude(), 1e-9);
        // The end point is given without a speed field and is reported at 0 m/s, with an accuracy
        // of 10 m.
        assertEquals(0f, end.getSpeed(), 0f);
        assertEquals(10f, end.getAccuracy(), 0f);
    }

    @Test
    public void trajectoryFileIsReplayedWithItsFixTypes() throws Exception {
        File file = folder.newFile("traj.bin");
        // Four bytes for the record count, then 26 per record: 8 + 4 for the long and the int, 4 +
        // 4 for latitude and longitude, and three shorts of 2 bytes each.
        ByteBuffer data = ByteBuffer.allocate(4 + 3 * 26).order(ByteOrder.LITTLE_ENDIAN);
        data.putInt(3);
        // Heading and speed are in tenths, so 900 becomes a 90 degree bearing and 360 is 36 km/h,
        // which is 10 m/s; fix type 3 comes back as 4 satellites and type 2 as 3.
        record(data, 48.5f, 2.25f, 900, 360, 3);
        record(data, 48.6f, 2.35f, 0, 0, 1);     // no fix: skipped
        record(data, 48.7f, 2.45f, 1800, 720, 2);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data.array());
        out.close();

        TrajBinLocationProvider provider = new TrajBinLocationProvider(file.getPath());
        Fixes fixes = new Fixes();
        provider.addListener(fixes);
        Location first = fixes.next();
        Location second = fixes.next();
        provider.removeListener(fixes);

        assertEquals(48.5, first.getLatitude(), 1e-5);
        assertEquals(2.25, first.getLongitude(), 1e-5);
        assertEquals(90f, first.getBearing(), 0f);
        assertEquals(10f, first.getSpeed(), 0.001f);           // 36 km/h
        assertEquals(4, first.getExtras().getInt("satellites"));
        assertEquals(48.7, second.getLatitude(), 1e-5);
        assertEquals(3, second.getExtras().getInt("satellites"));
    }

    private static void record(ByteBuffer data, float lat, float lon, int headingTenths, int kmhTenths, int fix) {
        data.putLong(0L).putInt(1000).putFloat(lat).putFloat(lon);
        data.putShort((short) headingTenths).putShort((short) kmhTenths).putShort((short) fix);
    }
}
