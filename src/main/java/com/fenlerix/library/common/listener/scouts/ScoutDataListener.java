/*
 * Callbacks for scout data: zone and road models, a global update carrying a travel count, and a
 * reset with no payload.
 */
package com.fenlerix.library.common.listener.scouts;

import com.fenlerix.library.common.model.scouts.ScoutRoadModel;
import com.fenlerix.library.common.model.scouts.ScoutZoneModel;

public interface ScoutDataListener {
    void on_scout_zone(ScoutZoneModel scoutZoneModel );
    void on_scout_road(ScoutRoadModel scoutRoadModel );
    void on_scout_global_updated(int travel_count);
    void on_scout_reset();
}
