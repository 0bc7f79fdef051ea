/*
 * Part of the guidance server stand-in: writes a route in the binary route format the engine
 * reads (Route2.decode, format version 6): delta-coded links, one string table at the end.
 */
package com.vellavex.guidance;

import com.priretia.route.Route2;
import com.priretia.route.RouteLink;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class RouteWriter {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final List<String> strings = new ArrayList<String>();
    private int current, count;

    static byte[] write(Route2 route) throws IOException {
        return new RouteWriter().encode(route);
    }

    private byte[] encode(Route2 route) throws IOException {
        bits(0, 32); // string table offset, set below
        bits(6, 32);
        for (int i = 0; i < 5; i++)
            flag(false);
        bits(0, 8);
        bits(2, 8);
        bits(route.originX, 32);
        bits(route.originY, 32);
        bits(0, 32);
        bits(0, 32);
        for (int i = 0; i < 4; i++)
            string(i == 3 ? route.label : "");
        flag(false);
        bits(0, 16);
        bits(0, 32);
        flag(true);
        bits(0, 32);
        bits(0, 32);
        bits(route.updateSeq, 32);
        bits(route.updateCount, 32);
        flag(false);
        bits(0, 16);

        final RouteLink[] edges = route.edges;
        bits(edges.length, 16);
        for (int i = 0; i < edges.length; i++) {
            final RouteLink link = edges[i];
            final RouteLink next = i + 1 < edges.length ? edges[i + 1] : null;
            flag(true);
            bits(1, 4);
            flag(link.maneuver != null);
            final int baseLon, baseLat;
            if (link.maneuver != null) {
                baseLon = link.endLatitude;
                baseLat = link.startLatitudeEnd;
                bits(link.maneuver.icon, 30);
                flag(false); flag(false); bits(baseLon, 29);
                flag(false); flag(false); bits(baseLat, 29);
                flag(true); bits(0, 10);
                flag(true);
                flag(true); bits(0, 4);
                flag(false);
                string(link.maneuver.code);
                flag(false);
                flag(false);
                flag(false);
            } else {
                baseLon = next.endLongitude;
                baseLat = next.startLatitude;
            }
            flag(false); bits(link.endLongitude - baseLon, 24);
            flag(false); bits(link.startLatitude - baseLat, 24);
            if (link.maneuver != null) {
                bits(link.direction, 9);
            } else {
                flag(false); bits(link.direction - next.direction, 10);
            }
            flag(false); flag(false); bits(link.length, 20);
            bits(link.linkClass, 4);
            flag(false);
            flag(false);
            final int time = link.routeTravelTime - (next != null && link.maneuver == null ? next.routeTravelTime : 0);
            if (link.maneuver != null) {
                bits(time, 12);
            } else {
                flag(false); flag(false); bits(time, 12);
            }
            flag(true); bits(0, 1);
            flag(true); bits(0, 1);
            flag(link.destination);
            flag(false);
            flag(false);
            flag(false);
            string(link.name);
            flag(false);
            flag(false);
            flag(false);
        }
        bits(0, 16);
        bytes(new byte[0]);
        flag(true);
        align();
        bits(0, 8);
        string("");
        string("");
        bytes(new byte[0]);
        bytes(new byte[0]);
        // one summary of the arrival, which the engine marks as shown on the route
        bits(1, 16);
        final RouteLink last = edges[edges.length - 1];
        bits(last.routeTravelTime, 32);
        bits(0, 32);
        bits(last.startLatitude, 32);
        bits(last.endLongitude, 32);
        bits(last.startLatitudeEnd, 32);
        bits(last.endLatitude, 32);
        bits(last.maneuver.icon, 32);
        string(last.maneuver.code);
        align();

        final int tableOffset = out.size();
        final DataOutputStream table = new DataOutputStream(out);
        table.writeInt(strings.size());
        for (String s : strings)
            table.writeUTF(s);
        final byte[] data = out.toByteArray();
        data[0] = (byte) (tableOffset >>> 24);
        data[1] = (byte) (tableOffset >>> 16);
        data[2] = (byte) (tableOffset >>> 8);
        data[3] = (byte) tableOffset;
        return data;
    }

    private void bits(int value, int n) {
        for (int i = n - 1; i >= 0; i--) {
            current = current << 1 | (value >>> i & 1);
            if (++count == 8) {
                out.write(current);
                current = count = 0;
            }
        }
    }

    private void flag(boolean value) {
        bits(value ? 1 : 0, 1);
    }

    private void align() {
        while (count != 0)
            bits(0, 1);
    }

    private void bytes(byte[] data) {
        align();
        bits(data.length, 24);
        out.write(data, 0, data.length);
    }

    /** a new string from the table: flag 0, then the index in 10 bits */
    private void string(String s) {
        int id = strings.indexOf(s == null ? "" : s);
        if (id < 0) {
            id = strings.size();
            strings.add(s == null ? "" : s);
        }
        flag(false);
        flag(false);
        bits(id, 10);
    }
}
