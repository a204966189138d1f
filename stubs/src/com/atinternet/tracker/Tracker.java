// Stand-in for the AT Internet tracker SDK, which is not served here: the members XitiTracker calls.
// Each hit is built as the collection URL from the tracker's settings (log/logSSL, domain,
// pixelPath, site, identifier, secure) and the added objects (screen or gesture, level 2, custom
// objects as JSON), then recorded: a Log line and a static list that Tracker.getSentHits() reads.
// Sending it to a collection server is not rebuilt.
package com.atinternet.tracker;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "ATInternet";
    private static final List<String> sentHits = new ArrayList<>();

    private final HashMap<String, Object> settings;
    private final Map<String, Object> customObjects = new HashMap<>();
    private final List<Screen> queuedScreens = new ArrayList<>();

    public Tracker(Context context, HashMap<String, Object> settings) {
        this.settings = new HashMap<>(settings);
    }

    public Screens Screens() {
        return new Screens(this);
    }

    public Gestures Gestures() {
        return new Gestures(this);
    }

    public CustomObjects CustomObjects() {
        return new CustomObjects(this);
    }

    void queue(Screen screen) {
        synchronized (queuedScreens) {
            queuedScreens.add(screen);
        }
    }

    void addCustomObjects(Map<String, Object> values) {
        synchronized (customObjects) {
            customObjects.putAll(values);
        }
    }

    /** Sends every queued screen, in the order added. */
    public void dispatch() {
        List<Screen> screens;
        synchronized (queuedScreens) {
            screens = new ArrayList<>(queuedScreens);
            queuedScreens.clear();
        }
        for (Screen screen : screens) {
            send(screen.name, screen.level2, "screen", null);
        }
    }

    /** The hits recorded so far in this process, oldest first. */
    public static List<String> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }

    public static void clearSentHits() {
        synchronized (sentHits) {
            sentHits.clear();
        }
    }

    void send(String name, Integer level2, String type, String action) {
        boolean secure = Boolean.TRUE.equals(settings.get("secure"));
        String subdomain = setting(secure ? "logSSL" : "log");
        Uri.Builder hit = Uri.parse((secure ? "https://" : "http://") + subdomain + "." + setting("domain")
                + setting("pixelPath")).buildUpon()
                .appendQueryParameter("s", setting("site"))
                .appendQueryParameter("idclient", setting("identifier"))
                .appendQueryParameter("p", name);
        if (level2 != null) hit.appendQueryParameter("s2", String.valueOf(level2));
        if (action != null) hit.appendQueryParameter("click", action);
        hit.appendQueryParameter("type", type);
        synchronized (customObjects) {
            if (!customObjects.isEmpty()) {
                hit.appendQueryParameter("stc", new JSONObject(customObjects).toString());
            }
        }
        String url = hit.build().toString();
        Log.d(TAG, "hit: " + url);
        synchronized (sentHits) {
            sentHits.add(url);
        }
    }

    private String setting(String key) {
        Object value = settings.get(key);
        return value == null ? "" : value.toString();
    }
}
