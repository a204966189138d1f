// Stand-in for the Batch push SDK, which is not served here. There is no push service: it keeps
// the configuration and the notification look the app sets, and keeps the user's attributes on the
// device, in the SharedPreferences "batch_user_attributes" of the application context (in memory
// until an activity has given it that context). Batch.User.getAttribute(key) reads them back.
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Batch {

    private static final String PREFS_ATTRIBUTES = "batch_user_attributes";
    private static final String PREFS_INSTALL = "batch_installation";
    private static final String KEY_INSTALLATION_ID = "installation_id";

    private static Config config;
    private static Context appContext;

    private Batch() {
    }

    public static void setConfig(Config config) {
        Batch.config = config;
    }

    public static void onStart(Activity activity) {
        attach(activity);
    }

    /** Nothing to release: no push service runs here. */
    public static void onStop(Activity activity) {
    }

    /** Nothing to release: no push service runs here. */
    public static void onDestroy(Activity activity) {
    }

    /**
     * Takes the application context of the given one; when it is a new one, writes the attributes
     * and installation id saved before then into its preferences.
     */
    static synchronized void attach(Context context) {
        Context app = context.getApplicationContext();
        if (app == null || app == appContext) return;
        appContext = app;
        if (!User.pending.isEmpty()) {
            SharedPreferences.Editor editor = User.attributes().edit();
            for (Map.Entry<String, Boolean> entry : User.pending.entrySet()) {
                editor.putBoolean(entry.getKey(), entry.getValue());
            }
            editor.apply();
            User.pending.clear();
        }
        SharedPreferences install = app.getSharedPreferences(PREFS_INSTALL, Context.MODE_PRIVATE);
        String stored = install.getString(KEY_INSTALLATION_ID, null);
        if (stored != null) {
            User.installationId = stored;
        } else if (User.installationId != null) {
            install.edit().putString(KEY_INSTALLATION_ID, User.installationId).apply();
        }
    }

    public static final class User {

        /** Attributes saved before any context was known. */
        static final Map<String, Boolean> pending = new HashMap<>();
        static String installationId;

        private User() {
        }

        public static UserDataEditor editor() {
            return new UserDataEditor();
        }

        /** A random id made once per installation, kept in the app's preferences. */
        public static synchronized String getInstallationID() {
            if (installationId == null) {
                installationId = UUID.randomUUID().toString();
                if (appContext != null) {
                    appContext.getSharedPreferences(PREFS_INSTALL, Context.MODE_PRIVATE).edit()
                            .putString(KEY_INSTALLATION_ID, installationId).apply();
                }
            }
            return installationId;
        }

        /** The saved value of an attribute, or null when it was never saved. */
        public static synchronized Object getAttribute(String key) {
            if (appContext == null) return pending.get(key);
            return attributes().getAll().get(key);
        }

        static SharedPreferences attributes() {
            return appContext.getSharedPreferences(PREFS_ATTRIBUTES, Context.MODE_PRIVATE);
        }

        static synchronized void save(Map<String, Boolean> changes) {
            if (appContext == null) {
                pending.putAll(changes);
                return;
            }
            SharedPreferences.Editor editor = attributes().edit();
            for (Map.Entry<String, Boolean> entry : changes.entrySet()) {
                editor.putBoolean(entry.getKey(), entry.getValue());
            }
            editor.apply();
        }
    }

    /** Collects attribute changes; save() keeps them. */
    public static final class UserDataEditor {

        private final Map<String, Boolean> changes = new HashMap<>();

        UserDataEditor() {
        }

        public UserDataEditor setAttribute(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        public void save() {
            User.save(changes);
        }
    }

    /** How notifications would look; kept for a push service, which does not run here. */
    public static final class Push {

        static int smallIconResourceId;
        static int notificationsColor;
        static Bitmap largeIcon;

        private Push() {
        }

        public static void setSmallIconResourceId(int resourceId) {
            smallIconResourceId = resourceId;
        }

        public static void setNotificationsColor(int color) {
            notificationsColor = color;
        }

        public static void setLargeIcon(Bitmap icon) {
            largeIcon = icon;
        }
    }
}
