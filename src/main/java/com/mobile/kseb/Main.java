/*
 * Runs the login screen: it prepares an encrypted local database, prefills remembered credentials,
 * and on login checks the input, connectivity, Google Play services and root status before signing
 * in through WebServiceFetchCmob, with onResponse as the single reply handler. A sign-in may first
 * need a server-issued signature, which becomes the nonce of a SafetyNet attestation whose JWS
 * result is sent as the request's statement. The requestType field tells onResponse which request
 * a reply answers, so each sender sets it before executing. Progress between logins lives in the
 * user_access preferences under keys prefixed with the username. The remembered password is kept
 * AES-GCM encrypted in quick_login.
 */
package com.mobile.kseb;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.mobile.kseb.adapters.CategoryItem;
import com.mobile.kseb.adapters.ImageDateUtils;
import com.mobile.kseb.adapters.ProductAdapter;
import com.mobile.kseb.adapters.SampleData;
import com.mobile.kseb.webservice.AlertHelper;
import com.mobile.kseb.webservice.SessionManager;
import com.sanojpunchihewa.updatemanager.UpdateManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

/**
 * Implements ResponseCallback so every WebServiceFetchCmob task started here reports back through
 * onResponse; because the flow is asynchronous, the fields username, password, requestType and
 * signatureTimestamp carry state from the click handler into the callbacks.
 */
public class Main extends AppCompatActivity implements ResponseCallback
{
    /**
     * Shared SessionManager instance, fetched and initialised again before each request; every
     * request sets auth to 0 and url to auth/ on it, and a successful sign-in stores the returned
     * token there.
     */
    SessionManager requestConfig;


    /**
     * The device's ANDROID_ID, read in onCreate and sent as deviceInfo with each sign-in request.
     */
    String deviceId = "";

    /**
     * SQLCipher database opened in onCreate with the native key; holds the login row, consumer
     * numbers with nicknames, user details and a transaction table.
     */
    SQLiteDatabase database;

    android.app.ProgressDialog progressDialog;
    Button loginButton, preferencesButton, skipButton;
    com.google.android.material.textfield.TextInputEditText usernameField, passwordField;
    java.lang.String username, password;
    android.widget.CheckBox rememberCheckBox;

    /**
     * Names the request in flight: getUserSig, getUserSigSafety or signin. onResponse branches on
     * it, so requestSignature, signIn and the retry path in onResponse each set it before execute.
     * Being static, the value outlives this activity instance.
     */
    private static String requestType = "getUserSig";

    /**
     * Statement sent with sign-in: the SafetyNet JWS result, or null, in which case signIn sends
     * "0". It is reset before a renewed signature and in onResume so an earlier result is not sent
     * by accident.
     */
    private java.lang.String signatureTimestamp = null;

    /**
     * Whole days since the last recorded successful access below which login goes straight to
     * signIn; at 6 days or more the signature and attestation path runs again.
     */
    private Integer passwordMaxAgeDays = 6;

    /**
     * Runs when attestation succeeds: a non-empty JWS is stored under the username's _regsigts key
     * with its time in _sigts_date, so handleSignature can reuse it on later attempts, and sign-in
     * then proceeds with the JWS as the statement.
     */
    private com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse> signatureSuccessCallback =
            new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse>() {
                @Override
                public final void onSuccess(com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse response) {

                    signatureTimestamp = response.getJwsResult();

                    if(!TextUtils.isEmpty(signatureTimestamp) && signatureTimestamp != null){
                        android.content.SharedPreferences.Editor uaEditor = getSharedPreferences("user_access", android.content.Context.MODE_PRIVATE).edit();
                        // The yyyy-MM-dd HH:mm:ss pattern must match the one handleSignature
                        // parses this value back with.
                        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String cToday24 = df.format(new Date());

                        uaEditor.putString(username + "_sigts_date", cToday24);
                        uaEditor.putString(username + "_regsigts", signatureTimestamp);
                        uaEditor.commit();
                    }

                    android.content.SharedPreferences userAccess = getSharedPreferences("user_access", android.content.Context.MODE_PRIVATE);

                    String savedSigTsnDate = userAccess.getString(username + "_sigts_date", null);
                    String userSigTsn = userAccess.getString(username + "_regsigts", null);

                    signIn(username, password);
                }
            };

    /**
     * A failed attestation does not stop the login: the statement is cleared so signIn sends "0"
     * and the server decides.
     */
    private com.google.android.gms.tasks.OnFailureListener signatureFailureCallback = new com.google.android.gms.tasks.OnFailureListener() {
        @Override
        public final void onFailure(Exception e) {
            signatureTimestamp = null;
            signIn(username, password);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_main);

        android.widget.TextView version = findViewById(R.id.txtVersion);
        version.setText("Version: 3.2.23");
        version.setTextColor(getResources().getColor(R.color.important));

        // ANDROID_ID is per device and app signing key, read once here and reused for every
        // sign-in from this screen.
        deviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // Starts the update check in mode 1, the mode callImmediateUpdate also uses; onResume
        // later continues whichever mode the shared instance holds.
        updateManager = UpdateManager.Builder(this).mode(1);
        updateManager.start();

        // The anonymous listener overrides nothing, so it is registered with only the interface's
        // default behaviour.
        UpdateManager.UpdateInfoListener updateInfoListener = new UpdateManager.UpdateInfoListener() {};
        updateManager.addUpdateInfoListener(updateInfoListener);

        // SQLCipher's native libraries must be loaded before any database is opened.
        SQLiteDatabase.loadLibs(Main.this);
        File databaseFile = this.getDatabasePath("ksebdb.db");
        // mkdirs followed by delete removes whatever sits at the database path, a stale file or
        // the just-made directory, so openOrCreateDatabase normally creates a new file and the
        // tables below start empty.
        databaseFile.mkdirs();
        databaseFile.delete();
        databaseFile.setReadable(true);
        databaseFile.setWritable(true);

        // The key comes from native getDbKey; the same key, hashed, also protects the remembered
        // password through passwordKey.
        database = SQLiteDatabase.openOrCreateDatabase(databaseFile, getDbKey(), null);

        // The login handler empties this table on each online attempt and a successful sign-in
        // inserts the current user's row.
        database.execSQL("CREATE TABLE IF NOT EXISTS login (_id INTEGER PRIMARY KEY AUTOINCREMENT,uname TEXT,pword TEXT,Name TEXT);");
        database.execSQL("CREATE TABLE IF NOT EXISTS consumer_details (_id INTEGER PRIMARY KEY AUTOINCREMENT,consno TEXT,nickname TEXT);");
        database.execSQL("CREATE TABLE IF NOT EXISTS user_details  (_id INTEGER PRIMARY KEY AUTOINCREMENT,Name TEXT,eMail TEXT,mCode TEXT,mNum TEXT);");
        // Emptied together with consumer_details on each successful sign-in.
        database.execSQL("CREATE TABLE IF NOT EXISTS txn_details  (_id INTEGER PRIMARY KEY AUTOINCREMENT,rpt_num TEXT,txn_amt TEXT,txn_date TEXT,txn_type TEXT,bill_amt TEXT,cons_num TEXT,txn_id TEXT,txn_status TEXT,txn_charge TEXT,merchantCode TEXT);");


        // The grid lists the SampleData items three per row; taps at positions 0, 1 and 2 open
        // registration, forgot-password and forgot-username screens.
        serverItems = SampleData.loadProducts();
        serverAdapter = new ProductAdapter(serverItems);
        serverList = findViewById(R.id.rvLogin);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), gridColumns);
        serverList.setLayoutManager(gridLayoutManager);
        serverList.setAdapter(serverAdapter);
        serverAdapter.listener = new ProductAdapter.ProductClickListener() {
            @Override
            public final void onProductClick(int position) {
                Intent intent = null;
                // Positions other than 0 to 2 return early, since intent would still be null when
                // startActivity runs.
                switch(position) {
                    case 0:{
                        intent = new Intent(Main.this,RegistrationStepperActivity.class);
                        break;
                    }
                    case 1:{
                        intent = new Intent(Main.this,forgetPasswordStepperActivity.class);
                        break;
                    }
                    case 2: {
                        Intent forgotUserIntent = new Intent(Main.this, ForgotUser.class);
                        startActivity(forgotUserIntent);
                        // Returns here because this case starts its own activity instead of
                        // filling intent.
                        return;
                    }
                    default:
                        return;
                }

                startActivity(intent);
            }
        };


        loginButton = findViewById(R.id.login_login_btn);
        preferencesButton = findViewById(R.id.maininst);
        skipButton = findViewById(R.id.login_skip_btn);
        usernameField = findViewById(R.id.login_uname);
        passwordField = findViewById(R.id.login_pword);
        // Turning off selection and long-press keeps the selection and copy/paste actions from
        // appearing on the credential fields.
        usernameField.setTextIsSelectable(false);
        usernameField.setLongClickable(false);
        passwordField.setTextIsSelectable(false);
        passwordField.setLongClickable(false);
        rememberCheckBox = findViewById(R.id.login_remember);

        // Prefill happens only when a password was remembered: saveQuickLogin writes null for
        // pword when Remember is unchecked, and putString with null removes the key.
        android.content.SharedPreferences quickLogin = getSharedPreferences("quick_login", android.content.Context.MODE_PRIVATE);
        if(quickLogin.getString("pword", null) != null)
        {
            if(quickLogin.getString("uname", null) != null)
            {
                String name = quickLogin.getString("uname",null);
                usernameField.setText(name);
            }
            if(quickLogin.getString("pword", null) != null)
            {
                String pword = quickLogin.getString("pword",null);
                // If decryption fails, decryptPassword returns an empty string, so the field stays
                // empty while the checkbox is still ticked.
                passwordField.setText(decryptPassword(pword));
            }
            rememberCheckBox.setChecked(true);
        }

        preferencesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                android.content.Intent intent = new android.content.Intent(Main.this, Preferences.class);
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view)
            {
                // Nothing below runs without an active connected network; otherwise only an alert
                // is shown.
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                android.net.NetworkInfo activeNwInfo = connManager.getActiveNetworkInfo();

                if (activeNwInfo != null && activeNwInfo.isConnected())
                {
                    username = usernameField.getText().toString();
                    password = passwordField.getText().toString();

                    // The login table is emptied before validation, so a rejected attempt also
                    // leaves no stored login row.
                    database.execSQL("DELETE FROM login;");

                    // Local length checks stop the attempt without any request: a 5-character
                    // username or a 7-character password ends here with an error dialog.
                    if (username.length() < 6)
                    {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Main.this);
                        builder.setTitle("Error");
                        builder.setMessage("Please check the Username that you have typed ")
                                .setCancelable(false)
                                .setNegativeButton("Sorry", new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(android.content.DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        return;
                    }

                    else if (password.length() < 8){
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Main.this);
                        builder.setTitle("Error");
                        builder.setMessage("Please check the Password that you have typed ")
                                .setCancelable(false)
                                .setNegativeButton("Sorry", new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(android.content.DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        return;
                    }

                    // isGooglePlayServicesAvailable returns 0, ConnectionResult.SUCCESS, when Play
                    // services are usable; the SafetyNet client used later depends on them.
                    int googlePlayServicesAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Main.this);
                    boolean isPlayServicesAvailable = googlePlayServicesAvailability == 0;
                    if (isPlayServicesAvailable == false) {
                        new AlertHelper().showAlert(getApplicationContext(),"Update Google Play services","Please update Google Play services from play store");
                        return;
                    }

                    // Google Play services must be at least version 13000000
                    int gmsVersion = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Main.this, 13000000);
                    boolean isGmsVersionOk = gmsVersion == 0;
                    if (isGmsVersionOk == false) {
                        new AlertHelper().showAlert(getApplicationContext(),"Update Google Play services","Please update Google Play services from play store");
                        return;
                    }

                    // The dialog stays up across the asynchronous steps and is dismissed by
                    // onResponse or by the root checks.
                    progressDialog = new android.app.ProgressDialog(Main.this);
                    progressDialog.setTitle("Loging In");
                    progressDialog.setMessage("Wait while login...");
                    progressDialog.show();

                    int dayCount = 0;
                    android.content.SharedPreferences userDetails = getSharedPreferences("user_access", android.content.Context.MODE_PRIVATE);
                    // _access_date is written with today's date only after a successful sign-in
                    // and is wiped by the error codes that clear user_access; when absent, the
                    // signature path runs unconditionally.
                    String lastAccessDate =
                            userDetails.getString(username + "_access_date", null);

                    if (lastAccessDate == null) {
                        // detect if rooted only in initial access
                        if (!new com.scottyab.rootbeer.RootBeer(getApplicationContext()).isRooted()) {

                            try {

                                android.content.SharedPreferences userAccess = getSharedPreferences("user_access", android.content.Context.MODE_PRIVATE);

                                // _sign_date is written when a server signature arrives; if it is
                                // missing a new one is requested and the flow continues in
                                // onResponse.
                                String savedSigTsnDate = userAccess.getString(username + "_sign_date", null);
                                if (savedSigTsnDate == null) {
                                    requestSignature(username);
                                } else {
                                    SimpleDateFormat ssimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                    java.util.Date savedSigTsnDateObj = ssimpleDateFormat.parse(savedSigTsnDate);



                                    String cDateT = currentTimestamp();
                                    Date currentDateTObj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cDateT);

                                    ImageDateUtils idtUtils = new ImageDateUtils();
                                    // When isAtLeastOneHourApart reports true for the saved and
                                    // current times the signature is fetched again; otherwise the
                                    // stored Base64 _regsig value is decoded and passed on for
                                    // reuse.
                                    Boolean shouldRenew = idtUtils.isAtLeastOneHourApart(savedSigTsnDateObj, currentDateTObj);

                                    if(shouldRenew){
                                        signatureTimestamp = null;
                                        requestSignature(username);
                                    }
                                    else{
                                        String decoded = userAccess.getString(username + "_regsig", null);

                                        byte[] bytes = Base64.decode(decoded, Base64.DEFAULT);
                                        handleSignature(bytes);
                                    }
                                }


                            } catch (Exception e) {
                                // Any exception on this path, including a stored date that does
                                // not parse, is reported as a connection error.
                                new AlertHelper().showAlert(Main.this,"Connection Error", " Cannot Connect to Server");
                            }

                        } else {
                            new AlertHelper().showAlert(getApplicationContext(),"Device is Rooted", "We found indication of root");
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            return;
                        }
                    }
                    else {
                        Date last_accesed_date = null;
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // The access date is stored as yyyy-MM-dd, so it parses to midnight of
                            // that day.
                            last_accesed_date = simpleDateFormat.parse(lastAccessDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Date today_date = new Date();
                        // Whole days, truncated: with the stored date at midnight, five days and
                        // ten hours later gives 5, which is under the limit of 6, while seven days
                        // later gives 7.
                        dayCount = (int) ((today_date.getTime() - last_accesed_date.getTime()) / (1000 * 60 * 60 * 24));

                        // Within the limit the request goes straight to the server with a cleared
                        // statement, skipping signature and attestation.
                        if (dayCount < passwordMaxAgeDays) {
                            if (!new com.scottyab.rootbeer.RootBeer(getApplicationContext()).isRooted()) {
                                signatureTimestamp = null;
                                signIn(username, password);
                            } else {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                new AlertHelper().showAlert(getApplicationContext(),"Device is Rooted", "We found indication of root");
                            }
                        } else if (dayCount >= passwordMaxAgeDays) {
                            if (!new com.scottyab.rootbeer.RootBeer(getApplicationContext()).isRooted()) {

                                try {

                                    android.content.SharedPreferences userAccess = getSharedPreferences("user_access", android.content.Context.MODE_PRIVATE);

                                    String savedSigTsnDate = userAccess.getString(username + "_sign_date", null);
                                    if (savedSigTsnDate == null) {
                                        requestSignature(username);
                                    } else {
                                        SimpleDateFormat ssimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                        java.util.Date savedSigTsnDateObj = ssimpleDateFormat.parse(savedSigTsnDate);



                                        String cDateT = currentTimestamp();
                                        Date currentDateTObj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cDateT);

                                        ImageDateUtils idtUtils = new ImageDateUtils();
                                        Boolean shouldRenew = idtUtils.isAtLeastOneHourApart(savedSigTsnDateObj, currentDateTObj);

                                        if(shouldRenew){
                                            signatureTimestamp = null;
                                            requestSignature(username);
                                        }
                                        else{
                                            String decoded = userAccess.getString(username + "_regsig", null);

                                            byte[] bytes = Base64.decode(decoded, Base64.DEFAULT);
                                            handleSignature(bytes);
                                        }
                                    }


                                } catch (Exception e) {
                                    new AlertHelper().showAlert(Main.this,"Connection Error", " Cannot Connect to Server");
                                }

                            } else {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                new AlertHelper().showAlert(getApplicationContext(),"Device is Rooted", "We found indication of root");
                                return;
                            }
                        }
                    }
                }
                else
                {
                    new AlertHelper().showAlert(getApplicationContext(),"Cannot Connect To Server", "Please check your internet connection");
                }
            }
        });

        // Skip needs only a connection and Play services at the required version before opening
        // QuickPay; no credentials, root check or signature are involved.
        skipButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public final void onClick(View view)
            {
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                android.net.NetworkInfo activeNwInfo = connManager.getActiveNetworkInfo();

                if (activeNwInfo != null && activeNwInfo.isConnected()) {
                    int googlePlayServicesAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Main.this);
                    boolean isPlayServicesAvailable = googlePlayServicesAvailability == 0;
                    if (isPlayServicesAvailable == false) {
                        new AlertHelper().showAlert(getApplicationContext(),"Update Google Play services","Please update Google Play services from play store");
                        return;
                    }

                    // Google Play services must be at least version 13000000
                    int gmsVersion = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Main.this, 13000000);
                    boolean isGmsVersionOk = gmsVersion == 0;
                    if (isGmsVersionOk == false) {
                        new AlertHelper().showAlert(getApplicationContext(),"Update Google Play services","Please update Google Play services from play store");
                        return;
                    }

                    Intent quickpay = new Intent(Main.this, QuickPay.class);
                    startActivity(quickpay);
                }
                else{
                    new AlertHelper().showAlert(getApplicationContext(),"Cannot Connect To Server", "Please check your internet connection");
                }
            }
        });

    }

    ProductAdapter serverAdapter;
    List<CategoryItem> serverItems;
    RecyclerView serverList;
    /**
     * Column count for the grid's GridLayoutManager.
     */
    int gridColumns = 3;

    /**
     * Shared by onCreate, the two update handlers and onResume.
     */
    UpdateManager updateManager;

    /**
     * Layout click handler that restarts the update check in mode 0; onResume then follows
     * whichever mode was set last.
     */
    public void callFlexibleUpdate(View v) {

        updateManager.mode(0)
                .start();

    }

    public void callImmediateUpdate(View v) {
        updateManager.mode(1)
                .start();
    }

    public void chk_test_click(android.view.View view)
    {

    }

    /**
     * Opens the registration screen, the same one as grid position 0.
     */
    public void signup(android.view.View view)
    {
        android.content.Intent intent = new android.content.Intent(Main.this, RegistrationStepperActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the password recovery screen, the same one as grid position 1.
     */
    public void forgotPass(android.view.View view)
    {
        android.content.Intent intent = new android.content.Intent(Main.this, forgetPasswordStepperActivity.class);
        startActivity(intent);
    }


    /**
     * Asks the server for a signature for userId; onResponse, seeing requestType getUserSig and
     * flag 0, stores it as _regsig with a _sign_date and hands the decoded bytes to
     * handleSignature. An error while building the request shows a connection alert.
     */
    private void requestSignature(String userId){
        try
        {
            requestConfig = SessionManager.getInstance();
            requestConfig.init(getApplicationContext());
            requestConfig.put("auth", "0");
            requestConfig.put("url", "auth/");

            JSONObject requestData = new JSONObject();
            requestData.put("userId", userId);

            WebServiceFetchCmob wsf = new WebServiceFetchCmob();

            // Set before execute so onResponse, which also receives sign-in replies, takes the
            // signature branch.
            requestType  = "getUserSig";

            wsf.taskName = "getUserSig";
            wsf.callback = this;
            wsf.execute(requestData);
            return;
        }
        catch (Exception ex){
            new AlertHelper().showAlert(Main.this, "Connection Error", " Cannot Connect to Server");
        }
    }

    /**
     * Decides whether the signature bytes need a new attestation: with no stored JWS under
     * _regsigts, or one whose _sigts_date isAtLeastOneHourApart reports as old, it attests;
     * otherwise it reuses the stored JWS as the statement and signs in at once. Exceptions, such
     * as a missing date failing to parse, are only printed.
     */
    private void handleSignature(byte[] signature){
        try{
            android.content.SharedPreferences userAccess = getSharedPreferences("user_access", android.content.Context.MODE_PRIVATE);

            String savedSigTsn = userAccess.getString(username + "_regsigts", null);
            if(savedSigTsn == null){
                verifySafetyNet(signature);
                return;
            }

            String savedSigTsnDate = userAccess.getString(username + "_sigts_date", null);
            SimpleDateFormat ssimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            java.util.Date savedSigTsnDateObj = ssimpleDateFormat.parse(savedSigTsnDate);

            String cDateT = currentTimestamp();
            Date currentDateTObj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cDateT);

            ImageDateUtils idtUtils = new ImageDateUtils();
            Boolean shouldRenew = idtUtils.isAtLeastOneHourApart(savedSigTsnDateObj, currentDateTObj);

            if(shouldRenew){
                signatureTimestamp = null;
                verifySafetyNet(signature);
            }
            else{
                signatureTimestamp = userAccess.getString(username + "_regsigts", null);
                signIn(username, password);
            }
        }    catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the signature bytes as the attestation nonce together with the native API key; the
     * result arrives later in signatureSuccessCallback or signatureFailureCallback, both ending in
     * signIn. Passing this activity ties the listeners to its lifecycle.
     */
    private void verifySafetyNet(byte[] signature){
        com.google.android.gms.safetynet.SafetyNet.getClient(Main.this)
                .attest(signature, getApiKey())
                .addOnSuccessListener(this, signatureSuccessCallback)
                .addOnFailureListener(this, signatureFailureCallback);
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss so callers can parse it with the same
     * pattern and compare it with stored times.
     */
    private static java.lang.String currentTimestamp(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateFormat = sdf.format(new Date());
        return dateFormat;
    }

    /**
     * Inserts one login row; insertOrThrow raises an exception on failure, which reaches the outer
     * catch in onResponse.
     */
    private void saveLogin(String uname, String pword, String name)
    {
        ContentValues ccont = new ContentValues();
        ccont.put("uname", uname);
        ccont.put("pword", pword);
        ccont.put("Name", name);

        database.insertOrThrow("login", null, ccont);
    }

    /**
     * Inserts one consumer row; called once per key of the consumer map in a sign-in reply.
     */
    private void saveConsumer(String consno, String nickname){

        android.content.ContentValues ccont = new android.content.ContentValues();
        ccont.put("consno",consno);
        ccont.put("nickname",nickname);

        database.insertOrThrow("consumer_details", null, ccont);
    }

    /**
     * Replaces quick_login entirely: after clear it holds the username, the name and the password
     * encrypted by encryptPassword, or no password when it is empty, since putString with null
     * removes the key and onCreate then skips the prefill.
     */
    private void saveQuickLogin(String uname,String pword, String name) throws GeneralSecurityException
    {
        android.content.SharedPreferences quickLogin = getSharedPreferences("quick_login", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = quickLogin.edit();
        editor.clear();
        editor.putString("uname", uname);

        if(TextUtils.isEmpty(pword) || pword.equalsIgnoreCase("")){
            editor.putString("pword", null);
        }
        else
        {
            editor.putString("pword", encryptPassword(pword));
        }

        editor.putString("Name", name);
        editor.commit();
    }

    /** The remembered password is kept encrypted (AES-GCM) under a key made from the database key. */
    private SecretKeySpec passwordKey() throws GeneralSecurityException
    {
        // SHA-256 yields 32 bytes, so this is an AES-256 key; it is derived fresh on each call and
        // changes only if getDbKey returns a different value, after which stored passwords no
        // longer decrypt.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(getDbKey().getBytes(StandardCharsets.UTF_8)), "AES");
    }

    private String encryptPassword(String pword) throws GeneralSecurityException
    {
        // GCM needs a unique IV per encryption under one key, so 12 random bytes are drawn on
        // every call and the same password encrypts differently each time.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, passwordKey(), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(pword.getBytes(StandardCharsets.UTF_8));
        // Output is iv:ciphertext, both Base64 without line breaks; the ciphertext carries the
        // 128-bit tag, so an 8-byte password seals to 24 bytes.
        return Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    /** A value that does not open under the key (stored in plain text earlier) fills in nothing. */
    private String decryptPassword(String stored)
    {
        try
        {
            // Splits at the colon encryptPassword writes; a value without one fails on parts[1],
            // and a wrong key or altered data fails the tag check, both ending in the catch.
            String[] parts = stored.split(":");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Native methods resolved from the keys library loaded in the static block; getApiKey feeds
     * SafetyNet attestation and getDbKey opens the database and derives the password key.
     */
    public native String getApiKey();
    public native String getDbKey();

    /**
     * Posts the credentials, the device id, accessType 1 and the statement to auth/, marking
     * requestType signin so onResponse runs the success path; it returns true whether or not the
     * request was started.
     */
    public final boolean signIn(String userId, String userpass)
    {
        try
        {
            requestConfig = SessionManager.getInstance();
            requestConfig.init(getApplicationContext());
            requestConfig.put("auth", "0");
            requestConfig.put("url", "auth/");

            JSONObject requestData = new JSONObject();
            requestData.put("username", userId);
            requestData.put("password", userpass);
            requestData.put("deviceInfo", deviceId);

            requestData.put("accessType", 1);

            // An empty or null statement goes out as the string "0", as after a failed attestation
            // or on a login within the day limit.
            if( !TextUtils.isEmpty(signatureTimestamp) && signatureTimestamp != null ){
                requestData.put("statement", signatureTimestamp);
            }
            else{
                requestData.put("statement", "0");
            }

            WebServiceFetchCmob wsf = new WebServiceFetchCmob();

            requestType = "signin";

            wsf.taskName = "signin";
            wsf.callback = this;
            wsf.execute(requestData);

        }
        catch (Exception ex)
        {
            new AlertHelper().showAlert(Main.this, "Connection Error", " Cannot Connect to Server");
        }
        return true;
    }

    /**
     * Handles every web-service reply: reads wsErrorFlag and wsDisplayMessage, then branches on
     * the flag and, for flag 0, on requestType. A reply missing those fields, or any exception
     * while handling it, shows a connection alert and dismisses the progress dialog.
     */
    @Override
    public final void onResponse(String result)
    {
        try
            {
            JSONObject json = new JSONObject(result);
            String wsErrorFlag = json.getString("wsErrorFlag");
            String wsDisplayMessage = json.getString("wsDisplayMessage");

            requestConfig = SessionManager.getInstance();
            requestConfig.init(getApplicationContext());

            // For these two codes a fresh signature is fetched under requestType getUserSigSafety;
            // the progress dialog stays up because the flow goes on.
            if (wsErrorFlag.equalsIgnoreCase("8004") || wsErrorFlag.equalsIgnoreCase("8005")) {
                // Fetch a fresh signature for the SafetyNet check
                String username = this.username;
                try
                {
                    requestConfig = SessionManager.getInstance();
                    requestConfig.init(getApplicationContext());
                    requestConfig.put("auth", "0");
                    requestConfig.put("url", "auth/");

                    JSONObject requestData = new JSONObject();
                    requestData.put("userId", username);

                    WebServiceFetchCmob wsf = new WebServiceFetchCmob();

                    requestType = "getUserSigSafety";

                    // The task name stays getUserSig while requestType differs, so the reply goes
                    // to handleSignature without being saved as _regsig.
                    wsf.taskName = "getUserSig";
                    wsf.callback = this;
                    wsf.execute(requestData);
                }
                catch (Exception ex){
                    new AlertHelper().showAlert(Main.this, "Connection Error", " Cannot Connect to Server");
                }

            }
            else if(wsErrorFlag.equalsIgnoreCase("8008") || wsErrorFlag.equalsIgnoreCase("8009") || wsErrorFlag.equalsIgnoreCase("8010")
                    || wsErrorFlag.equalsIgnoreCase("8011") || wsErrorFlag.equalsIgnoreCase("8012") || wsErrorFlag.equalsIgnoreCase("8013")){

                try{
                    android.content.SharedPreferences frg = getSharedPreferences("user_access", android.content.Context.MODE_PRIVATE);
                    android.content.SharedPreferences.Editor editor = frg.edit();
                    editor.clear();
                    editor.commit();

                    new DialogHelper().showWarning(Main.this, wsDisplayMessage);

                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
            else if (wsErrorFlag.equalsIgnoreCase("8007")) {
                new DialogHelper().showWarning(Main.this, "Service is temporarily down");

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                return;
            }
            else if  (wsErrorFlag.equalsIgnoreCase("8001") || wsErrorFlag.equalsIgnoreCase("8111")) {
                new DialogHelper().showWarning(Main.this,wsDisplayMessage);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
                return;
            }

            else if (wsErrorFlag.equalsIgnoreCase("0")) {
                // The signature is stored with its time so later logins can reuse it, then handed
                // on for attestation or an immediate sign-in.
                if(requestType == "getUserSig") {
                    String signatureValue = json.getString("resultData");

                    byte[] decoded = Base64.decode(signatureValue, Base64.DEFAULT);

                    android.content.SharedPreferences.Editor userGrab = getSharedPreferences("user_access", android.content.Context.MODE_PRIVATE).edit();

                    java.text.SimpleDateFormat cDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String cToday24 = cDate.format(new Date());

                    userGrab.putString(username + "_sign_date", cToday24);
                    userGrab.putString(username + "_regsig", signatureValue);
                    userGrab.commit();

                    handleSignature(decoded);

                    return;
                }

                if(requestType == "getUserSigSafety") {
                    String safetyKey = json.getString("resultData");

                    byte[] decoded = Base64.decode(safetyKey, Base64.DEFAULT);
                    handleSignature(decoded);

                    return;
                }

                // Reaching here means a sign-in succeeded. Clearing user_access drops stored
                // signatures and JWS results for every username; only today's _access_date for
                // this user is written back, which lets logins within passwordMaxAgeDays skip
                // attestation.
                android.content.SharedPreferences.Editor prfs = getSharedPreferences("user_access", android.content.Context.MODE_PRIVATE).edit();
                prfs.clear();
                java.text.SimpleDateFormat cDate = new java.text.SimpleDateFormat(
                        "yyyy-MM-dd", Locale.getDefault());
                String cToday24 = cDate.format(new Date());
                prfs.putString(username + "_access_date", cToday24);
                prfs.commit();

                String token = json.getString("token");
                // The session token is kept in SessionManager for requests made after this screen.
                requestConfig.put("token", token);
                String username = this.username;
                String authPass = this.password;

                String resultData = json.getString("resultData");
                // Consumer and transaction rows are emptied before the consumers from this reply
                // are inserted.
                database.execSQL("DELETE FROM consumer_details;");
                database.execSQL("DELETE FROM txn_details;");

                JSONObject resultJson = new JSONObject(resultData);
                String uname = resultJson.getString("userName");
                String consNickNames = resultJson.getString("consuNumNickName");
                String emailId = resultJson.getString("emailId");
                String mcode = resultJson.getString("mobileCode");
                String moNumber = resultJson.getString("mobileNum");
                String userName = resultJson.getString("userName");

                // consuNumNickName holds a further JSON object text mapping consumer number to
                // nickname; a nickname equal to the text null is stored as empty, so a key 123
                // with value null gives consumer 123 and an empty nickname.
                JSONObject cons = new JSONObject(consNickNames);

                String consumer;
                for (Iterator<String> iter = cons.keys(); iter.hasNext(); ) {
                    consumer = iter.next();
                    String nickName = cons.getString(consumer);

                    if (nickName.equalsIgnoreCase("null")) {
                        nickName = "";
                    }
                    saveConsumer(consumer, nickName);
                }

                // Success toast with icon
                Toast toast = new Toast(Main.this);
                toast.setDuration(Toast.LENGTH_SHORT);
                View toastView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.toast_icon_text, null);
                ((TextView) toastView.findViewById(R.id.message)).setText(wsDisplayMessage);
                ((ImageView) toastView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_done);
                ((CardView) toastView.findViewById(R.id.parent_view))
                        .setCardBackgroundColor(getResources().getColor(R.color.md_green_500));
                toast.setView(toastView);
                toast.show();

                // Home receives the display name and user id as extras; startActivity does not end
                // this method, so the rows below are still written before finish closes the login
                // screen.
                Intent homeIntent = new Intent(Main.this, Home.class);
                homeIntent.putExtra("Name", userName);
                homeIntent.putExtra("userId", username);

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                startActivity(homeIntent);


                // With Remember unchecked the password is stored empty in the login row and not at
                // all in quick_login.
                if (rememberCheckBox.isChecked())
                {
                    saveLogin(username,authPass,uname);
                    saveQuickLogin(username,authPass,uname);
                }
                else
                {
                    saveLogin(username,"",uname);
                    saveQuickLogin(username,"",uname);
                }

                // user_details keeps only the current user's row.
                database.execSQL("DELETE FROM user_details;");

                android.content.ContentValues ccont = new android.content.ContentValues();
                ccont.put("Name", userName);
                ccont.put("eMail", emailId);
                ccont.put("mCode", mcode);
                ccont.put("mNum", moNumber);



                database.insertOrThrow("user_details", null, ccont);
                finish();
            }
            else {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Other flags show the server message only for a sign-in reply; for signature
                // requests the dialog is just dismissed.
                if(requestType == "signin")
                    new DialogHelper().showWarning(Main.this,wsDisplayMessage);

            }
        } catch (Exception e) {

            new AlertHelper().showAlert(Main.this,"Cannot connect to the Server", "Please check your Internet Connection");

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    static {
        // Loads the native library before any instance exists, so getApiKey and getDbKey resolve
        // when onCreate first calls them.
        System.loadLibrary("keys");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Frees Glide's in-memory image cache when this screen is destroyed.
        com.bumptech.glide.Glide.get(this).clearMemory();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Re-check the update state for the current update mode
        UpdateManager manager = this.updateManager;
        Task<AppUpdateInfo> updateInfoTask;
        OnSuccessListener<AppUpdateInfo> updateInfoListener;
        // UpdateManager.instance is the shared instance; its current mode decides which
        // ContinueUpdate listener resumes the update check.
        if (UpdateManager.instance.mode == 0) {
            updateInfoTask = UpdateManager.instance.appUpdateManager.getAppUpdateInfo();
            updateInfoListener = new UpdateManager.ContinueUpdate(manager, 0);
        } else {
            updateInfoTask = UpdateManager.instance.appUpdateManager.getAppUpdateInfo();
            updateInfoListener = new UpdateManager.ContinueUpdate(manager, 1);
        }
        updateInfoTask.addOnSuccessListener(updateInfoListener);

        // Clearing the statement on resume means a sign-in sends a JWS only when handleSignature
        // or attestation sets it again during that attempt.
        signatureTimestamp = null;

    }
}
