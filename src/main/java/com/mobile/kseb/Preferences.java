/*
 * Builds the Help screen: a preference fragment plus contact rows that open the dialer, an email
 * chooser, WhatsApp, the website or the social apps. onCreate inflates the layout, installs the
 * toolbar and the fragment, looks up every view into the fields, then attaches listeners. Each
 * listener hands off to a small private handler that builds an Intent and starts it, mostly
 * catching ActivityNotFoundException so that a device with no matching app logs the failure
 * instead of crashing. The back key and toolbar navigation both finish this screen and bring Main
 * forward. The options menu adds rate and share actions.
 */
package com.mobile.kseb;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Preferences  extends AppCompatActivity {
    /**
     * Filled only in onCreate by findViewById, so no handler below may run before setContentView.
     * The phone and emergency numbers are read from the views when tapped, so the dialer gets
     * whatever text they show at that moment.
     */
    private TextView emailText, phoneText, whatsappText, emergencyText;
    private ImageView gmailIcon;
    private ImageView phoneIcon, webIcon, whatsappIcon;
    private ImageView facebookIcon, twitterIcon, youtubeIcon;
    private LinearLayout emailLayout, webLayout, phoneLayout, headerLayout, emergencyLayout;

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. The TextView text is used as given, so text "555 0100" becomes "tel:555 0100".
     */
    private void callEmergency(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+emergencyText.getText().toString())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
     * Asks PackageManager for the package's info and treats NameNotFoundException as "not
     * installed". The info it returns is discarded; only success or failure matters.
     */
    private boolean isPackageInstalled(String pkgName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    /**
     * Plain ACTION_VIEW on an http address, so the user's default browser or a chooser handles it.
     * If no app can, the exception is only logged.
     */
    private void openWebsite(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lumengrid.example")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The WhatsApp row, its text and its icon each have their own handler, and all three end in
     * openWhatsApp.
     */
    private void openWhatsAppFromWebLayout(View view) {
        try {
           openWhatsApp();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openWhatsAppFromText(View view) {
        try {

            openWhatsApp();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openWhatsAppFromIcon(View view) {
        try {

            openWhatsApp();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the header row. Unlike the phone row, the number is fixed here rather than read
     * from a view.
     */
    private void callHelpline(View view) {
        String phn = "5550100";
        try {

            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phn)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone row, phone text and phone icon handlers are identical. Each dials whatever
     * phoneText currently shows.
     */
    private void callPhoneFromLayout(View view) {
        try {

            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneText.getText().toString())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void callPhoneFromIcon(View view) {
        try {

            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneText.getText().toString())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between two targets by installation state, and swallows every exception, so a failed
     * start does nothing visible beyond the toast.
     */
    private void openWhatsApp(){
        boolean isWhatsappInstalled = isPackageInstalled("com.whatsapp");
        try {
            if (!isWhatsappInstalled) {
                // When WhatsApp is missing, the toast shows first and then a market: link opens
                // its store page, so the user can install it.
                Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT)
                        .show();
                Uri uri = Uri.parse("market://details?id=com.whatsapp");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            } else {
                // With empty text, the query ends in "text=", so the chat opens with no prefilled
                // message. The recipient is the number stored in the watsapp string resource.
                String text = "";
                String toNumber = getString(R.string.watsapp);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="+toNumber +"&text="+text));
                startActivity(intent);
            }
        } catch (Exception e) {
            // failures to open WhatsApp or the store are ignored
        }
    }

    private void callPhoneFromText(View view) {
        try {

            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneText.getText().toString())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps. The address comes from the
     * ccc_email resource, the subject is fixed, and the chooser is titled "support". The icon and
     * text handlers below do exactly the same thing.
     */
    private void emailFromLayout(View view) {
        try {

                // Uri.fromParts encodes the address as the scheme-specific part, so characters in
                // it are escaped rather than parsed as URI syntax.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto", getResources().getString(R.string.ccc_email), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Dear Lumengrid");
                startActivity(Intent.createChooser(emailIntent, "support"));

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void emailFromIcon(View view) {
        try {

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto", getResources().getString(R.string.ccc_email), null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Dear Lumengrid");
            startActivity(Intent.createChooser(emailIntent, "support"));

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void emailFromText(View view) {
        try {

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto", getResources().getString(R.string.ccc_email), null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Dear Lumengrid");
            startActivity(Intent.createChooser(emailIntent, "support"));

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes first, then starts Main. Because of CLEAR_TOP, an existing Main in the task is
     * brought forward with everything above it removed, instead of a second copy being stacked.
     */
    @Override
    public void onBackPressed() {

        finish();
        Intent intent = new Intent(this,Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Same exit path as onBackPressed, so toolbar navigation and the back key both land on
        // Main.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(Preferences.this,Main.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // Uses the framework FragmentManager, not the support one, and replaces whatever is in the
        // preferenceFragment container. commit is asynchronous, so the fragment attaches after
        // onCreate returns.
        SettingsFragment mPrefsFragment = new SettingsFragment();
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.preferenceFragment, mPrefsFragment);
        mFragmentTransaction.commit();
        getSupportActionBar().setTitle("Help");

        emailText = (TextView) findViewById(R.id.txtEmailValue);
        phoneText = (TextView) findViewById(R.id.txtPhone);
        whatsappText = (TextView) findViewById(R.id.txtWatsApp);
        emergencyText = (TextView) findViewById(R.id.txtEmerNum);
        gmailIcon = (ImageView) findViewById(R.id.gmail_icon);
        phoneIcon = (ImageView) findViewById(R.id.phone_icon);
        webIcon = (ImageView) findViewById(R.id.web_icon);
        facebookIcon = (ImageView) findViewById(R.id.fb);
        twitterIcon = (ImageView) findViewById(R.id.twitter);
        youtubeIcon = (ImageView) findViewById(R.id.youtube);
        whatsappIcon = (ImageView) findViewById(R.id.watsapp);
        emailLayout = (LinearLayout) findViewById(R.id.email);
        phoneLayout = (LinearLayout) findViewById(R.id.phone);
        webLayout = (LinearLayout) findViewById(R.id.web);
        headerLayout = (LinearLayout) findViewById(R.id.headerLay);
        emergencyLayout = (LinearLayout) findViewById(R.id.emer);


        // First tries the fb_id string as a URI that the app can handle. If starting it throws, it
        // falls back to the fb_url page, which a browser can open.
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String facebookId = getString(R.string.fb_id);
                final String facebookUrl = getString(R.string.fb_url);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookId))); //Trys to make intent with FB's URI
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));  //catches and opens a url to the desired page
                }
            }
        });

        // type is fixed at 3, so only the last branch assigns, giving the YouTube URL and package.
        youtubeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 selects twitter, 3 selects youtube
                int type = 3;
                String url = null;
                String packageName = null;
                if (type == 2){
                    url = getString(R.string.youtube);
                    packageName = getString(R.string.youtubePackage);
                }
                if (type == 2){
                    url = getString(R.string.twitter);
                    packageName = getString(R.string.twitterPackage);
                }
                if (type == 3){
                    url = getString(R.string.youtube);
                    packageName = getString(R.string.youtubePackage);
                }
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // setPackage restricts the intent to that one app. If it is not installed,
                    // startActivity throws ActivityNotFoundException and the catch reopens the
                    // same URL without a package, so any browser can take it.
                    i.setPackage(packageName);
                    i.setData(Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        // type is fixed at 2, so only the middle branch assigns, giving the Twitter URL and
        // package. The try and catch below work as in the YouTube listener.
        twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 selects twitter, 3 selects youtube
                int type = 2;
                String url = null;
                String packageName = null;
                if (type == 3){
                    url = getString(R.string.youtube);
                    packageName = getString(R.string.youtubePackage);
                }
                if (type == 2){
                    url = getString(R.string.twitter);
                    packageName = getString(R.string.twitterPackage);
                }
                if (type == 3){
                    url = getString(R.string.youtube);
                    packageName = getString(R.string.youtubePackage);
                }
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setPackage(packageName);
                    i.setData(Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        // Text, icon and row for the same channel each get a listener, so a tap anywhere on the
        // row works.
        emailText.setOnClickListener(view -> {
            emailFromText(view);
        });
        gmailIcon.setOnClickListener(view -> {
            emailFromIcon(view);
        });
        emailLayout.setOnClickListener(view -> {
            emailFromLayout(view);
        });

        phoneText.setOnClickListener(view -> {
            callPhoneFromText(view);
        });
        phoneIcon.setOnClickListener(view -> {
            callPhoneFromIcon(view);
        });
        phoneLayout.setOnClickListener(view -> {
            callPhoneFromLayout(view);
        });
        headerLayout.setOnClickListener(view -> {
            callHelpline(view);
        });


        whatsappIcon.setOnClickListener(view -> {
            openWhatsAppFromIcon(view);
        });
        whatsappText.setOnClickListener(view -> {
            openWhatsAppFromText(view);
        });
        // The web row routes to openWhatsApp, while the web icon below it opens the website.
        webLayout.setOnClickListener(view -> {
            openWhatsAppFromWebLayout(view);
        });
        webIcon.setOnClickListener(view -> {
           openWebsite(view);
        });

        emergencyLayout.setOnClickListener(view -> {
            callEmergency(view);
        });



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_fav_blank_dashboard, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each handled case only builds an intent; the single startActivity after the switch launches
     * it. The default case returns before reaching that call, so intent is always assigned when it
     * runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        switch (id) {

            case R.id.rate:
                intent = new Intent(Intent.ACTION_VIEW);
                // Opens this package's store page through ACTION_VIEW; with no store app, the
                // https link can still open in a browser.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mobile.kseb"));
                break;


            case R.id.share:
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Insert Subject here");
                intent.putExtra(Intent.EXTRA_TEXT, " https://play.google.com/store/apps/details?id=com.mobile.kseb");
                // The plain-text share intent is wrapped in a chooser titled "Share via", so the
                // user picks the target app each time.
                intent = Intent.createChooser(intent, "Share via");
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

}
