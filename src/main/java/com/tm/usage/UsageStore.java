/*
 * Turns the app and SIM limit lists to and from JSON text kept under two keys of one private
 * SharedPreferences file. Each save writes the whole list, replacing what was stored before; each
 * load builds new objects, so a caller that changes a loaded limit must save the list again.
 * writeCommon and readCommon handle the fields every Limit shares, and each list adds its own.
 * Stored JSON that cannot be parsed becomes an IllegalStateException rather than a partial list.
 */
package com.tm.usage;

import android.content.Context;
import android.content.SharedPreferences;

import com.vodafone.netperform.runtime.NetPerformService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app and SIM limits in SharedPreferences, as JSON arrays.
 */
public class UsageStore {

    private static final String PREFS = "com.tm.usage.limits";
    private static final String KEY_APP = "app_limits";
    private static final String KEY_SIM = "sim_limits";

    private final SharedPreferences prefs;

    /**
     * The preferences handle is opened once here through the service's application and used by
     * every later load and save.
     */
    public UsageStore() {
        prefs = NetPerformService.getApplicationFromService().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public List<AppLimitEntry> loadAppLimits() {
        List<AppLimitEntry> limits = new ArrayList<>();
        try {
            // A missing key reads as "[]", so nothing saved yet loads as an empty list.
            JSONArray array = new JSONArray(prefs.getString(KEY_APP, "[]"));
            for(int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // start, end, threshold and percent go through the constructor, and readCommon
                // then sets status, ignored and the two flags, which the constructor does not
                // take. An unknown direction or networkType name makes valueOf throw
                // IllegalArgumentException, which leaves this method uncaught.
                AppLimitEntry limit = new AppLimitEntry(o.getInt("uid"),
                        AppLimitEntry.Direction.valueOf(o.getString("direction")),
                        AppLimitEntry.NetworkType.valueOf(o.getString("networkType")),
                        o.getLong("start"), o.getLong("end"), o.getLong("threshold"), o.getInt("percent"));
                readCommon(o, limit);
                limits.add(limit);
            }
        } catch(JSONException e) {
            // A single unreadable entry fails the whole load, so no limits are returned.
            throw new IllegalStateException("stored app limits unreadable", e);
        }
        return limits;
    }

    public List<SimLimitEntry> loadSimLimits() {
        List<SimLimitEntry> limits = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_SIM, "[]"));
            for(int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A SIM limit for every SIM is saved with JSON null as its subscriberId, and
                // isNull maps that back to null here.
                SimLimitEntry limit = new SimLimitEntry(o.isNull("subscriberId") ? null : o.getString("subscriberId"),
                        SimLimitEntry.NetworkType.valueOf(o.getString("networkType")),
                        o.getLong("start"), o.getLong("end"), o.getLong("threshold"), o.getInt("percent"));
                readCommon(o, limit);
                limits.add(limit);
            }
        } catch(JSONException e) {
            throw new IllegalStateException("stored SIM limits unreadable", e);
        }
        return limits;
    }

    public void saveAppLimits(List<AppLimitEntry> limits) {
        JSONArray array = new JSONArray();
        try {
            for(AppLimitEntry limit : limits) {
                JSONObject o = writeCommon(limit);
                o.put("uid", limit.getUid());
                o.put("direction", limit.getDirection().name());
                o.put("networkType", limit.getNetworkType().name());
                array.put(o);
            }
        } catch(JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so a load
        // right after a save already sees the new list.
        prefs.edit().putString(KEY_APP, array.toString()).apply();
    }

    public void saveSimLimits(List<SimLimitEntry> limits) {
        JSONArray array = new JSONArray();
        try {
            for(SimLimitEntry limit : limits) {
                JSONObject o = writeCommon(limit);
                // JSONObject.put with a null value removes the key, so null is written as
                // JSONObject.NULL to keep the key present for isNull on load.
                o.put("subscriberId", limit.getSubscriberId() == null ? JSONObject.NULL : limit.getSubscriberId());
                o.put("networkType", limit.getNetworkType().name());
                array.put(o);
            }
        } catch(JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY_SIM, array.toString()).apply();
    }

    /**
     * Reads Limit's package-private fields directly, as UsageStore is in the same package. status
     * is saved by enum name, so renaming a LimitStatus constant makes previously stored limits
     * fail to load.
     */
    private static JSONObject writeCommon(Limit limit) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("status", limit.status.name());
        o.put("start", limit.start);
        o.put("end", limit.end);
        o.put("threshold", limit.threshold);
        o.put("percent", limit.percent);
        o.put("ignored", limit.ignored);
        o.put("thresholdFlag", limit.thresholdFlag);
        o.put("percentFlag", limit.percentFlag);
        return o;
    }

    /**
     * start, end, threshold and percent are not set here because the subclass constructors already
     * took them; all four keys read here are required, and a missing one throws JSONException.
     */
    private static void readCommon(JSONObject o, Limit limit) throws JSONException {
        limit.status = Limit.LimitStatus.valueOf(o.getString("status"));
        limit.ignored = o.getBoolean("ignored");
        limit.thresholdFlag = o.getBoolean("thresholdFlag");
        limit.percentFlag = o.getBoolean("percentFlag");
    }
}
