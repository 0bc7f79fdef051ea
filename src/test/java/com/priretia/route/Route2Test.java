/*
 * Builds a small binary route in memory with a bit writer and checks that Route2.decode turns it
 * into three linked edges with absolute coordinates, names from a string table, distances to
 * destination and total travel time. route writes a 32-bit placeholder, header fields, the edges
 * and the string table, then patches the table's byte offset into the placeholder. Log is
 * configured before decode and reset after it in a finally block.
 */
package com.priretia.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import com.priretia.javax.microedition.util.Log;

import org.junit.Test;

public class Route2Test {

    /** Writes bits most significant first, as the route decoder reads them. */
    private static final class Bits {
        /**
         * out holds finished bytes; current keeps the bits of the byte being filled and count how
         * many it has, 0 to 7.
         */
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int current, count;

        /**
         * Appends the low bits of value, highest first, emitting a byte each time eight have
         * gathered. Example: put(1, 1) then put(1, 4) leaves bits 10001 pending, count 5, until
         * three more arrive.
         */
        Bits put(long value, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | (int) ((value >>> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = count = 0;
                }
            }
            return this;
        }

        Bits string(int id) {
            // A string reference: bit 0, bit 1, then a 6-bit table id, so ids must stay below 64.
            return put(0, 1).put(1, 1).put(id, 6);
        }

        Bits align() {
            // Pads with zero bits to the next byte boundary; does nothing when already aligned.
            return count == 0 ? this : put(0, 8 - count);
        }
    }

    /**
     * Writes one edge with the field order and widths the decoder reads. The id field "previous +
     * 1" gives ids 1, 2 and 3, which the test checks on the last edge.
     */
    private static void edge(Bits b, int lonDelta, int latDelta, int direction, int length, int nameId) {
        b.put(1, 1).put(1, 4);                  // id: previous + 1
        b.put(0, 1);                            // no maneuver
        // 24 bits allow deltas up to 16777215, so the third edge's 1400000 and 1700000 fit.
        b.put(0, 1).put(lonDelta, 24);
        b.put(0, 1).put(latDelta, 24);
        b.put(0, 1).put(direction, 10);
        b.put(0, 2).put(length, 20);
        b.put(3, 4).put(0, 1).put(0, 1);        // class, toll, intermediate
        b.put(0, 2).put(10, 12);                // travel time
        b.put(0, 1).put(0, 8).put(0, 1).put(0, 8);
        b.put(0, 1);                            // destination
        b.put(0, 2);                            // old schema flags
        b.put(0, 1);                            // no speed limit
        b.string(nameId);
        b.put(0, 1);                            // no symbols
    }

    /**
     * Strings become the table, indexed from 0; header references use id 0 and edges use ids 1, 2
     * and 2.
     */
    private static byte[] route(String... strings) throws IOException {
        Bits b = new Bits();
        // Written as zero because the table's offset is only known once every bit before it is
        // written.
        b.put(0, 32);                           // string table offset, patched below
        b.put(1, 32).put(0, 5).put(0, 8).put(0, 8);
        b.put(100, 32).put(200, 32).put(0, 32).put(0, 32);
        b.string(0).string(0).string(0).string(0);
        b.put(0, 1).put(0, 16).put(5, 32).put(0, 1).put(0, 1).put(100, 16);
        // Edge count 3, matching the three edge calls below and the array length checked in the
        // test.
        b.put(3, 16);
        edge(b, 10, 20, 90, 120, 1);
        edge(b, 5, 5, 0, 80, 2);
        // Deltas are from the following edge, so the last edge carries the large values and
        // earlier ones add to them: 1400000 + 5 + 10 = 1400015 and 1700000 + 5 + 20 = 1700025.
        edge(b, 1400000, 1700000, 180, 50, 2);
        b.put(0, 16);                           // no auxiliary edges
        b.align().put(0, 24);                   // empty edge data
        // Aligns so the string table starts on a whole byte and the offset is a plain byte count.
        b.align();
        int offset = b.out.size();
        // Writes to the same buffer: an int count, then each string as a 2-byte length and
        // modified UTF-8.
        DataOutputStream table = new DataOutputStream(b.out);
        table.writeInt(strings.length);
        for (String s : strings) {
            table.writeUTF(s);
        }
        byte[] data = b.out.toByteArray();
        // Stores the offset big-endian over the four zero bytes written first, which are
        // byte-aligned since they are the first 32 bits.
        data[0] = (byte) (offset >>> 24);
        data[1] = (byte) (offset >>> 16);
        data[2] = (byte) (offset >>> 8);
        data[3] = (byte) offset;
        return data;
    }

    @Test
    public void decodesDeltaEdgesIntoALinkedRouteWithDistances() throws IOException {
        byte[] data = route("", "Rue de Rivoli", "Quai du Louvre");
        // Logging configured as the platform does it, at its default levels.
        Log.setLoggingProperties(".", new HashMap<String, String>());
        Route2 route = new Route2(1);
        try {
            // Decoding sits in try so Log.reset always runs and its static configuration cannot
            // reach other tests.
            route.decode(data, data.length);
        } finally {
            Log.reset();
        }

        assertEquals(3, route.edges.length);
        RouteLink first = route.edges[0], second = route.edges[1], last = route.edges[2];
        // Coordinates are deltas from the following edge.
        assertEquals(1400015, first.endLongitude);
        assertEquals(1700025, first.startLatitude);
        assertEquals(1400005, second.endLongitude);
        // The normalized name is the upper-cased form of string 1.
        assertEquals("RUE DE RIVOLI", first.normalizedName);
        assertEquals("Quai du Louvre", last.name);
        assertEquals(3, last.id);
        // Each edge runs to the start of the next; distances to the end add up the lengths after it.
        assertSame(second, first.nextLink);
        assertNull(last.nextLink);
        // Linking copies values from the next edge's start fields into the earlier edge's end
        // fields, as these two asserts check field by field.
        assertEquals(second.endLongitude, first.endLatitude);
        assertEquals(second.startLatitude, first.startLatitudeEnd);
        // 130 is the sum of the lengths after the first edge, 80 + 50; the second edge has only 50
        // after it and the last has 0.
        assertEquals(130, first.dtd);
        assertEquals(50, second.dtd);
        assertEquals(0, last.dtd);
        // Three edges of travel time 10 each add up to 30.
        assertEquals(30, first.routeTravelTime);
    }
}
