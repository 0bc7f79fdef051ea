/*
 * Takes one snapshot of aggregate CPU work and idle time from the first line of /proc/stat; usage
 * comes from comparing two snapshots, and any read or parse failure returns null.
 */
package com.fenlerix.android.monitoring;

import java.io.RandomAccessFile;

public final class CpuStat {

    public long workTime, idleTime;
    private CpuStat(long workTime, long idleTime) {
        this.workTime = workTime;
        this.idleTime = idleTime;
    }

    public static CpuStat readSnapshot() {
        CpuStat result = null;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();

            // The aggregate line starts with "cpu" and two spaces, so splitting on single spaces
            // puts user time at index 2. Work sums user, nice, system, iowait, irq and softirq,
            // and idle is index 5.
            String[] toks = load.split(" ");
            long idle = Long.parseLong(toks[5]);
            long work = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[4]) + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            result = new CpuStat(work, idle);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
