/*
 * Posts one JSON object to the server on a background thread and hands the reply text to a
 * ResponseCallback on the main thread. Before execute, callers set taskName and callback and put
 * auth, url and, if needed, token into SessionManager; sendRequest reads those values to build the
 * URL and headers. The base URL, checksum and certificate pins come from native methods in the
 * loaded keys library. Non-200 replies are rewritten as JSON with wsErrorFlag and
 * wsDisplayMessage, and a failed call yields null, which onPostExecute replaces with flag 1000.
 */
package com.mobile.kseb;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.mobile.kseb.webservice.SessionManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceFetchCmob extends AsyncTask {
    private Exception exception;
    String taskName;
    /**
     * Must be set before execute, because onPostExecute calls it without a check.
     */
    public ResponseCallback callback = null;
    int requestFlag = 0;
    public String errorMessage = "Connection Error";

    static {
        System.loadLibrary("keys");
    }

    public native String getNativeKey();
    public native String getPins1();
    public native String getPins2();
    public native String getPins3();
    public native String getUrl();

    /**
     * Session keys match ignoring case; auth must equal 1 to add the bearer token, and url plus
     * taskName form the path, e.g. user/ and getConsumerBill give the base URL followed by
     * user/getConsumerBill.
     */
    private String sendRequest(JSONObject... nameValuePairs) {
        String access_token = "";
        String login_url = "";
        Boolean auth_req = false;
        for (Map.Entry<String, String> entry : SessionManager.getInstance().values.entrySet()) {
            if (entry.getKey().equalsIgnoreCase("auth")) {
                if (entry.getValue().equalsIgnoreCase("1")) {
                    auth_req = true;
                } else {
                    auth_req = false;
                }
            }
            if (entry.getKey().equalsIgnoreCase("token")) {
                access_token = entry.getValue();
            }
            if (entry.getKey().equalsIgnoreCase("url")) {
                login_url = getUrl() + entry.getValue() + taskName;
            }
        }
        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        try {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // Three pins are registered for the same host pattern; OkHttp accepts the connection
            // when any one of them matches the server's certificate chain.
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                    .add("*.powerdesk.example", getPins1())
                    .add("*.powerdesk.example", getPins2())
                    .add("*.powerdesk.example", getPins3())
                    .build();
            clientBuilder.certificatePinner(certificatePinner);
            OkHttpClient oHttpClient = clientBuilder.build();
            // The checksum is put into the caller's own JSON object, so the object that was passed
            // in gains a checkSum field.
            nameValuePairs[0].put("checkSum",getNativeKey());
            RequestBody body = RequestBody.create(JSON, nameValuePairs[0].toString());
            Request request;
            if (auth_req == false) {
                request = new Request.Builder()
                        .url(login_url)
                        .post(body)
                        .header("Content-Type", "application/json")
                        .build();
            } else {
                request = new Request.Builder()
                        .url(login_url)
                        .post(body)
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + access_token)
                        .build();
            }
            Response response = oHttpClient.newCall(request).execute();

            int reponseCode = response.code();
            String jsonStr;
            // Only 200 passes the body through unchanged; every other code is mapped to a flag and
            // message.
            if (reponseCode == 200) {
                jsonStr = response.body().string();
            } else {
                jsonStr = response.body().string();
                JSONObject errjson = new JSONObject();
                String display_message, error_flag;
                // 400 copies the server's own flag and message; if the body lacks either,
                // getString throws and the method returns null.
                if (reponseCode == 400) {

                    JSONObject jObjError = new JSONObject(jsonStr);
                    error_flag = jObjError.getString("wsErrorFlag");
                    display_message = jObjError.getString("wsDisplayMessage");
                    errjson.put("wsErrorFlag", error_flag);
                    errjson.put("wsDisplayMessage", display_message);
                } else if (reponseCode == 401) {
                    errjson.put("wsDisplayMessage", "Unauthorized Request");
                    // 401, 429 and all other codes get the fixed numeric flags 75, 76 and 77, and
                    // any non-zero flag reads as a failure to BillHistoryAdapter.onResponse.
                    errjson.put("wsErrorFlag", 75);
                } else if (reponseCode == 429) {
                    errjson.put("wsErrorFlag", 76);
                    errjson.put("wsDisplayMessage", "Too many requests,try after some time");
                } else {
                    errjson.put("wsErrorFlag", 77);
                    errjson.put("wsDisplayMessage", "Cannot Connect to PowerDesk server");
                }
                jsonStr = errjson.toString();
            }
            return jsonStr;
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            // Network and JSON failures are kept in exception and signalled to onPostExecute by a
            // null result.
            this.exception = e;
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Only the first argument is sent, and it must be a JSONObject.
        return sendRequest((JSONObject) objects[0]);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPostExecute(Object feed) {

        // A null result from a caught exception is replaced by a fallback JSON with flag 1000.
        String feedData = (String) feed;
        try {
            if (feedData == null)
                feedData = "{\"wsErrorFlag\":1000,\"wsDisplayMessage\":\"Could Not Connect to PowerDesk Server\"}";
            // If the callback itself throws, it is called a second time with the fallback JSON.
            callback.onResponse(feedData);
        } catch (Exception e) {
            callback.onResponse("{\"wsErrorFlag\":1000,\"wsDisplayMessage\":\"Could Not Connect to PowerDesk Server\"}");
        }

    }


}
