package br.com.telvazo.otto.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Session data kept in SharedPreferences: the logged user's id and picture and the session cookie
 * the API sets at sign in. Written in Java so Kotlin callers can use both the property form
 * (userId) and the getter form (getUserId()).
 *
 * The Application class must call {@link #init(Context)} before the first getInstance().
 * Every getter returns "" when nothing is stored, never null.
 */
public final class PreferencesHelper {

    private static final String PREFS_NAME = "br.com.telvazo.otto.PREFERENCES";
    private static final String KEY_SESSION_COOKIE = "sessionCookie";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_PIC = "userPic";

    private static PreferencesHelper instance;

    private final SharedPreferences preferences;

    private PreferencesHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Creates the shared instance over the application context. Calling it again replaces the
     * instance, which still reads the same stored values.
     */
    public static synchronized void init(@NonNull Context context) {
        instance = new PreferencesHelper(context);
    }

    @NonNull
    public static synchronized PreferencesHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PreferencesHelper.init(context) must be called first (Application.onCreate)");
        }
        return instance;
    }

    @NonNull
    public String getSessionCookie() {
        return getString(KEY_SESSION_COOKIE);
    }

    /**
     * Stored as the Cookie request header value ("name=value; name2=value2"). Null or empty
     * removes it.
     */
    public void setSessionCookie(@Nullable String cookie) {
        putString(KEY_SESSION_COOKIE, cookie);
    }

    @NonNull
    public String getUserId() {
        return getString(KEY_USER_ID);
    }

    public void putUserId(@Nullable String userId) {
        putString(KEY_USER_ID, userId);
    }

    @NonNull
    public String getUserPic() {
        return getString(KEY_USER_PIC);
    }

    public void putUserPic(@Nullable String userPic) {
        putString(KEY_USER_PIC, userPic);
    }

    /**
     * Logged in means a sign in stored the user id and the server's session cookie came with it;
     * without the cookie every call would be answered with 401.
     */
    public boolean isLogged() {
        return !getUserId().isEmpty() && !getSessionCookie().isEmpty();
    }

    /**
     * Forgets the user and the session (logout).
     */
    public void clearSharedPref() {
        preferences.edit().clear().apply();
    }

    @NonNull
    private String getString(String key) {
        String value = preferences.getString(key, "");
        return value == null ? "" : value;
    }

    private void putString(String key, @Nullable String value) {
        if (value == null || value.isEmpty()) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }
}
