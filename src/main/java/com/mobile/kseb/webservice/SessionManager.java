package com.mobile.kseb.webservice;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide values that WebServiceFetchCmob reads for each request: "url" (auth/, quick/ or
 * user/), "auth" ("1" sends the token) and "token". Screens set them before each call and release
 * them when they are done; the signed-in token survives that, since later screens still use it.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public Map<String, String> values = new ConcurrentHashMap<>();

    public static SessionManager getInstance() {
        return instance;
    }

    /** The values live as long as the process; nothing has to be read from the context. */
    public void init(Context context) {
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void putValue(String key, String value) {
        put(key, value);
    }

    public void setValue(String key, String value) {
        put(key, value);
    }

    public void setParam(String key, String value) {
        put(key, value);
    }

    /** Drops the values a screen set for its calls, keeping the signed-in token. */
    public void release() {
        values.keySet().retainAll(java.util.Collections.singleton("token"));
    }

    public void clear() {
        release();
    }

    public void close() {
        release();
    }
}
