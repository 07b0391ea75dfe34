/*
 * Serves as the signed-in main menu: three tab buttons choose which set of entries the list shows,
 * and a tapped entry either starts another screen directly or, for per-consumer reports, goes
 * through openConsumerScreen. That method reads saved consumers from the encrypted local database
 * opened in onCreate with a key from native code. It then calls openScreen with the chosen
 * consumer, and skips the picker when only one is stored. Confirming exit on back press sends a
 * logout request. Its reply reaches onResponse, which releases the session, cancels the task,
 * closes the database and returns to Main; onDestroy repeats that cleanup.
 */
package com.mobile.kseb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.kseb.webservice.SessionManager;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

/**
 * Implements ResponseCallback so this activity can be handed to the logout task as its callback,
 * with onResponse as the handler.
 */
public class Home extends AppCompatActivity implements ResponseCallback {

    /**
     * The three tab buttons. The selected one gets the redrowndedbtn background and the other two
     * get selblue, and each click repaints all three.
     */
    Button serviceButton;
    Button historyButton;
    Button profileButton;

    TextView consumerNameView;
    TextView notificationView;

    /**
     * Read from the launching intent's extras in onCreate. userId is forwarded as the "userId"
     * extra to most screens started from here.
     */
    String consumerName;
    String userId;

    /**
     * A single list shared by all three tabs; populateList swaps its adapter and one item listener
     * handles every tab.
     */
    ListView menuList;

    /**
     * Fixed menu labels set in onCreate. The item click handler matches these exact strings
     * (ignoring case), so renaming an entry here also needs the matching branch in that handler
     * changed.
     */
    String[] historyMenuItems;
    String[] profileMenuItems;
    String[] billMenuItems;
    String[] menuEntries = new String[3];

    /**
     * SQLCipher database opened in onCreate and closed in onResponse or onDestroy;
     * openConsumerScreen reads consumer_details from it.
     */
    SQLiteDatabase database;
    final Context context = this;
    /**
     * Entries are built as consno + "-" + nickname. openScreen's callers split them by character
     * position, which expects consno to be exactly 13 characters.
     */
    ArrayList<String> consumerList;

    ImageView msgIcon;
    SessionManager sessionManager;

    /**
     * The logout request started from onBackPressed. It is kept so teardown can cancel it if it is
     * still running.
     */
    WebServiceFetchCmob fetchTask;
    static {System.loadLibrary("keys");}
    /**
     * Selects what onResponse does. The only value assigned anywhere in this class is "logout",
     * set here when the class loads and again before each logout request.
     */
    private static String pendingAction;
    static{
        Home.pendingAction = "logout";
    }

    /**
     * Implemented in the native library loaded in the static block above; its result is the
     * passphrase given to openOrCreateDatabase in onCreate.
     */
    public native String getDbKey();
    /**
     * Starts the screen for intKey with the chosen consumer: 1 ProfileActivity, 2 billing_history,
     * 3 and 4 CommonFourReport with Try "P" or "C", 5 ReadingRegister with Try "O", and 6
     * CommnPreferance. Only key 1 sends the bare nickname as Name; the others send the full
     * "consno-nickname" entry, and key 5 sends no userId. Any other key starts nothing.
     */
    private void openScreen(int intKey, String id, String name, String myitem) {

       try {


        if (intKey == 1) {
            Intent in = new Intent(this, ProfileActivity.class);
            in.putExtra("Id", id);
            in.putExtra("Name", name);
            in.putExtra("userId", userId);
            startActivity(in);
        }
        if (intKey == 2) {
            Intent in = new Intent(this, billing_history.class);
            in.putExtra("Id", id);
            in.putExtra("Name", myitem);
            in.putExtra("userId", userId);
            startActivity(in);
        }
        if (intKey == 3) {
            Intent in = new Intent(this, CommonFourReport.class);
            in.putExtra("Id", id);
            in.putExtra("Name", myitem);
            in.putExtra("userId", userId);
            in.putExtra("Try", "P");
            startActivity(in);
        }
        if (intKey == 4) {
            Intent in = new Intent(this, CommonFourReport.class);
            in.putExtra("Id", id);
            in.putExtra("Name", myitem);
            in.putExtra("Try", "C");
            in.putExtra("userId", userId);
            startActivity(in);
        }
        if (intKey == 5) {
            Intent in = new Intent(this, ReadingRegister.class);
            in.putExtra("Id", id);
            in.putExtra("Name", myitem);
            in.putExtra("Try", "O");
            startActivity(in);
        }
        if (intKey == 6) {
            Intent in = new Intent(this, CommnPreferance.class);
            in.putExtra("Id", id);
            in.putExtra("Name", myitem);
            in.putExtra("userId", userId);
            startActivity(in);
        }
    } catch(Exception e) {
            // A failure while building or starting the intent is shown in a dismissable dialog
            // that carries the exception message, rather than propagating to the caller.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
            alertDialog.setMessage("Alert");
            alertDialog.setMessage(e.getMessage());
            alertDialog.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getApplicationContext(), "Dismissing the alert", Toast.LENGTH_LONG).show();
                }
            });
            alertDialog.create().show();
        }
    }
    /**
     * A non-cancelable one-button dialog, used for the "No Internet Connection" notices, which the
     * user must close with OK.
     */
    private void showAlert(String title, String message) {
       try{
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                         dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }catch(Exception e) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
            alertDialog.setMessage("Alert");
            alertDialog.setMessage(e.getMessage());
            alertDialog.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getApplicationContext(), "Dismissing the alert", Toast.LENGTH_LONG).show();
                }
            });
            alertDialog.create().show();
        }

    }
    /**
     * Installs a new adapter over options using the platform's single-text row layout, so each tab
     * switch replaces all rows the list shows.
     */
    private void populateList(String[] options, ListView listView) {
       try{
        ArrayAdapter adp1 = new ArrayAdapter(Home.this,
                android.R.layout.simple_list_item_1, android.R.id.text1,
                options);
        listView.setAdapter(adp1);
    } catch(Exception e) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
            alertDialog.setMessage("Alert");
            alertDialog.setMessage(e.getMessage());
            alertDialog.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getApplicationContext(), "Dismissing the alert", Toast.LENGTH_LONG).show();
                }
            });
            alertDialog.create().show();
        }
    }




    /**
     * The response text res is not read; only pendingAction decides what happens. If any teardown
     * step throws, the catch still starts Main, so the user leaves this screen either way.
     */
    @Override
    public final void onResponse(String res) {

        try {
            if (Home.pendingAction == "logout")
            {
                // finish only schedules the end of the activity, so the cleanup below still runs
                // on this instance.
                this.finish();
                sessionManager.release();
                // The guard skips a task that was never started (null) or has already been
                // cancelled.
                if( (this.fetchTask != null) && (!this.fetchTask.isCancelled()) )  { this.fetchTask.cancel(true); }
                // The isOpen check matters because onDestroy runs the same close afterwards.
                if(this.database.isOpen()){this.database.close();}
                Intent  fd = new Intent(this,Main.class);
                startActivity(fd);
            }

        } catch (Exception e1) {
            Intent in = new Intent(this,Main.class);
            startActivity(in);

        }



    }
    /**
     * Returns true only when an active network exists and reports itself connected. A null
     * NetworkInfo, meaning no active network, gives false, and so does any exception, after its
     * dialog is shown.
     */
    public final boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()){
                return true;
            }
            return false;
        }catch(Exception e) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
            alertDialog.setMessage("Alert");
            alertDialog.setMessage(e.getMessage());
            alertDialog.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getApplicationContext(), "Dismissing the alert", Toast.LENGTH_LONG).show();
                }
            });
            alertDialog.create().show();
         return false;
        }

    }
    /**
     * Requires a connection first, then loads every stored consumer. With no rows it shows a toast
     * and stops. With one row it opens that consumer directly. With two or more it shows a picker
     * whose selection calls openScreen with the same intKey.
     */
    public final void openConsumerScreen(int intKey)
    { try{
        if(!isOnline()){
            showAlert("Sorry", "No Internet Connection");
            return;
        }
        // The cursor is closed on both branches before any screen or dialog opens.
        Cursor c = database.rawQuery("SELECT * from consumer_details",new String[]{});
       if (c.getCount() >0) {
           String id,myitem;
           consumerList = new ArrayList<String>();
           while(c.moveToNext()) {
               id= c.getString(c.getColumnIndex("consno"));
               myitem = c.getString(c.getColumnIndex("nickname"));
                   consumerList.add(id + "-" + myitem);

           }
           c.close();

           if(consumerList.size()==1) {
               String cons = consumerList.get(0);
               // Example: the entry "1234567890123-Home" gives id "1234567890123" (characters 0 to
               // 12) and name "Home" (from index 14, past the dash at 13). A consno shorter than
               // 13 characters makes substring throw, and the outer catch then shows the message.
               openScreen(intKey,cons.substring(0,13),cons.substring(14),cons);
               return;
           }
       } else {
           c.close();
           Toast.makeText(this, "No Records Found", Toast.LENGTH_LONG).show();
           return;
       }

       // Reached only with two or more consumers, because the empty case and the single-consumer
       // case both return above.
       final Dialog dialog = new Dialog(context);
       dialog.setContentView(R.layout.consumerselect);
        dialog.setCancelable(true);
       dialog.setTitle("SELECT CONSUMER");
       ListView i = (ListView) dialog.findViewById(R.id.msglist);
       try {
           ArrayAdapter adp1 = new ArrayAdapter(Home.this,
                   android.R.layout.simple_list_item_1, android.R.id.text1, consumerList);
           i.setAdapter(adp1);
       } catch (Exception e) {
           AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
           alertDialog.setMessage("Alert");
           alertDialog.setMessage(e.getMessage());
           alertDialog.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   Toast.makeText(getApplicationContext(), "Dismissing the alert", Toast.LENGTH_LONG).show();
               }
           });
           alertDialog.create().show();
       }
       // An entry of 13 characters or fewer gets " " as its name, which avoids calling
       // substring(14) past the end. The picker closes only after openScreen has started the
       // screen.
       i.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               String myitem = parent.getItemAtPosition(position).toString();
               String consitem =  myitem.substring(0,13);
               String conname = (myitem.length()>13)?myitem.substring(14):" ";
               openScreen(intKey,consitem,conname,myitem);
                   dialog.dismiss();
               }
       });

       // The cancel button only closes the picker; no screen opens.
       Button btnok = (Button) dialog.findViewById(R.id.cancelconssel);
       btnok.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               dialog.dismiss();

           }
       });
       dialog.show();
    }catch(Exception e){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
        alertDialog.setMessage("Alert");
        alertDialog.setMessage(e.getMessage());
        alertDialog.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "Dismissing the alert", Toast.LENGTH_LONG).show();
            }
        });
        alertDialog.create().show();


    }


    }
    /**
     * Back asks the user to confirm instead of leaving. "Yes" sets two session values, sends
     * userId to a new logout task and leaves the closing to onResponse. "No" only dismisses the
     * dialog. If building or starting the request throws, a warning is shown and the activity
     * stays open.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("KSEB");
        builder.setMessage("Are you sure you want to Exit? ")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                try {

                                    sessionManager.setValue("auth","1");
                                    sessionManager.setValue("url","user/");
                                    JSONObject jo = new JSONObject();
                                    jo.put("userId", userId);
                                    fetchTask = new WebServiceFetchCmob();
                                    // Set before execute, so onResponse already sees the logout
                                    // action when the reply arrives.
                                    Home.pendingAction = "logout";
                                    fetchTask.taskName = "logout";
                                    fetchTask.callback = Home.this;
                                    fetchTask.execute(jo);

                                } catch (Exception e) {
                                    DialogHelper.showWarning(Home.this, "Connection Error: Can not Connect to Server");
                                }

                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Order matters here: SQLiteDatabase.loadLibs must run before openOrCreateDatabase, and
     * setContentView must run before the findViewById calls. Any exception, including a failed
     * database open, is shown in a dialog and skips the rest of setup, leaving the button and list
     * listeners unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
       try {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.activity_home);
           sessionManager = SessionManager.getInstance();
           // SessionManager is a shared instance, and init receives the application context rather
           // than this activity.
           sessionManager.init(getApplicationContext());
           SQLiteDatabase.loadLibs(this);
           File databaseFile = getDatabasePath("ksebdb.db");
           // Opens ksebdb.db in the app's database directory, or creates it, using the native key
           // as the SQLCipher passphrase.
           database = SQLiteDatabase.openOrCreateDatabase(databaseFile, getDbKey(), null);

           consumerNameView = (TextView) findViewById(R.id.home_cname);
           msgIcon = (ImageView) findViewById(R.id.msgicon);
           notificationView = (TextView) findViewById(R.id.notification);
           serviceButton = (Button) findViewById(R.id.home_serv);
           historyButton = (Button) findViewById(R.id.home_hist);
           profileButton = (Button) findViewById(R.id.home_prof);
           menuList = (ListView) findViewById(R.id.MenuList);
           // Without extras, consumerName and userId stay null, the header keeps its layout text,
           // and later screens receive a null userId.
           Bundle extras = getIntent().getExtras();
           if (extras != null) {
               consumerName = extras.getString("Name");
               userId = extras.getString("userId");
               consumerNameView.setText(consumerName);
           }
           // The notification text and icon start hidden, and nothing in this class makes them
           // visible again.
           notificationView.setVisibility(View.INVISIBLE);
           msgIcon.setVisibility(View.INVISIBLE);

           billMenuItems = new String[]{"View and Pay Bills", "Payment Instructions"};
           historyMenuItems = new String[]{"Transaction History", "Billing History", "Payment History", "Consumption History", "Reading History"};
           profileMenuItems = new String[]{"Consumer Profile", "Communication & Alert", "User Profile", "Register & De-Register"};

           // Starts on the bill tab: its button is highlighted and its entries are loaded, which
           // matches what a click on serviceButton does.
           serviceButton.setBackgroundResource(R.drawable.redrowndedbtn);
           populateList(billMenuItems, menuList);

           serviceButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                   serviceButton.setBackgroundResource(R.drawable.redrowndedbtn);
                   historyButton.setBackgroundResource(R.drawable.selblue);
                   profileButton.setBackgroundResource(R.drawable.selblue);
                   populateList(billMenuItems, menuList);

               }
           });

           historyButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                   historyButton.setBackgroundResource(R.drawable.redrowndedbtn);
                   serviceButton.setBackgroundResource(R.drawable.selblue);
                   profileButton.setBackgroundResource(R.drawable.selblue);
                   populateList(historyMenuItems, menuList);
               }
           });

           profileButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                   profileButton.setBackgroundResource(R.drawable.redrowndedbtn);
                   historyButton.setBackgroundResource(R.drawable.selblue);
                   serviceButton.setBackgroundResource(R.drawable.selblue);
                   populateList(profileMenuItems, menuList);
               }
           });

           // Dispatches on the tapped label rather than its position, so one handler serves all
           // three tabs. Labels map to openConsumerScreen keys 1 to 6 or start screens directly.
           // Every path except Payment Instructions requires a connection, either here or inside
           // openConsumerScreen.
           menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                   String myitem = parent.getItemAtPosition(position).toString();
                   if (myitem.equalsIgnoreCase("Consumer Profile")) {
                       openConsumerScreen(1);
                   }
                   if (myitem.equalsIgnoreCase("Billing History")) {
                       openConsumerScreen(2);
                   }
                   if (myitem.equalsIgnoreCase("Payment History")) {


                       openConsumerScreen(3);

                   }
                   if (myitem.equalsIgnoreCase("Consumption History")) {


                       openConsumerScreen(4);

                   }
                   if (myitem.equalsIgnoreCase("Reading History")) {


                       openConsumerScreen(5);

                   }


                   if (myitem.equalsIgnoreCase("Transaction History")) {

                       if (isOnline()) {
                           Intent in = new Intent(Home.this, txn_history.class);
                           in.putExtra("userId", userId);
                           startActivity(in);
                       } else {

                           showAlert("Sorry", "No Internet Connection");

                       }
                   }


                   if (myitem.equalsIgnoreCase("View and Pay Bills")) {

                       if (isOnline()) {
                           Intent in = new Intent(Home.this, PayBill.class);
                           startActivity(in);
                       } else {

                           showAlert("Sorry", "No Internet Connection");
                       }
                   }

                   if (myitem.equalsIgnoreCase("Pay for Others")) {

                       if (isOnline()) {
                           Intent in = new Intent(Home.this, QuickPay.class);
                           in.putExtra("fromscrene", "1");
                           startActivity(in);
                       } else {

                           showAlert("Sorry", "No Internet Connection");

                       }
                   }

                   if (myitem.equalsIgnoreCase("Payment Instructions")) {
                       Intent in = new Intent(Home.this, PaymentInstructions.class);
                       startActivity(in);
                   }

                   if (myitem.equalsIgnoreCase("User Profile")) {

                       if (isOnline()) {
                           Intent in = new Intent(Home.this, EditProfile.class);
                           // Passes the header's current text as Name, which is the launching
                           // intent's Name when extras were present.
                           in.putExtra("Name", consumerNameView.getText().toString());
                           in.putExtra("userId", userId);
                           startActivity(in);
                       } else {

                           showAlert("Sorry", "No Internet Connection");

                       }
                   }
                   if (myitem.equalsIgnoreCase("Register & De-Register")) {

                       if (isOnline()) {
                           Intent in = new Intent(Home.this, consRegActivity.class);
                           in.putExtra("Name", consumerNameView.getText().toString());
                           in.putExtra("userId", userId);
                           startActivity(in);
                       } else {

                           showAlert("Sorry", "No Internet Connection");

                       }
                   }
                   // Connectivity is checked here and again inside openConsumerScreen, and either
                   // failure shows the same alert.
                   if (myitem.equalsIgnoreCase("Communication & Alert")) {

                       if (isOnline()) {
                           openConsumerScreen(6);
                       } else {

                           showAlert("Sorry", "No Internet Connection");

                       }
                   }
               }
           });
       } catch(Exception e) {
           AlertDialog.Builder alertDialog = new AlertDialog.Builder(Home.this);
           alertDialog.setMessage("Alert");
           alertDialog.setMessage(e.getMessage());
           alertDialog.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   Toast.makeText(getApplicationContext(), "Dismissing the alert", Toast.LENGTH_LONG).show();
               }
           });
           alertDialog.create().show();

       }
    }


    /**
     * Repeats the logout teardown from onResponse, so the session, task and database are released
     * however the activity ends. After a logout the database is already closed, so the isOpen
     * check skips the second close.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.finish();
        sessionManager.release();
        if( (this.fetchTask != null) && (!this.fetchTask.isCancelled()) )  { this.fetchTask.cancel(true); }
        if(this.database.isOpen()){this.database.close();}

    }

}
