/*
 * Receives a web request's JSON reply text once it completes.
 */
package com.mobile.kseb;

public interface ResponseCallback {
    void onResponse(String response);
}
