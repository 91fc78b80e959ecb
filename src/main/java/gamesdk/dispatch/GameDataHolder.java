/*
 * Holds one shared JSON object of reported entries and a ready flag, both static. reportInfo and
 * getInfo lock the class, so a read never sees a half-merged report. ready is volatile, so a write
 * on one thread is seen by readers on other threads.
 */
package gamesdk.dispatch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * What the SDK reports to the game (e.g. the Adjust adid once attribution arrives). The game sets
 * ready once its own data is ready and reads the reported info back with getInfo.
 */
public class GameDataHolder {
    public static volatile boolean ready = false;
    private static final JsonObject info = new JsonObject();

    /**
     * Merges the given top-level entries into the info, a later report replacing an entry of the
     * same name.
     */
    public static synchronized void reportInfo(JsonObject data) {
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            // The merge is shallow: a nested object under the same name is replaced whole, not
            // merged.
            info.add(entry.getKey(), entry.getValue());
        }
    }

    public static synchronized String getInfo() {
        return info.toString();
    }
}
