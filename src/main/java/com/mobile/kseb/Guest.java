/*
 * Shows a portrait-only guest menu listing "Sign Up" and "Forget Password": onCreate builds the
 * item array and init_menulist_table turns it into a list adapter.
 */
package com.mobile.kseb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Guest extends AppCompatActivity {

    //UI for Menu List
    ExpandableListView menuList;

    //Items to be displayed as menu
    String[] menuItems;
    String[] slots = new String[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so the screen is not recreated by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_guest);
        menuList = findViewById(R.id.MenuList);

        menuItems = new String[]{
                "Sign Up",
                "Forget Password",
        };
        init_menulist_table(menuItems, menuList);
    }

    private void init_menulist_table(String[] menu, ExpandableListView menuList)//This method will load the List of items available as menu
    {
        try {
            //Making adapter to load the Menu list
            // An ExpandableListView takes only an expandable adapter: one group per item, no children.
            java.util.List<java.util.Map<String, String>> groups = new java.util.ArrayList<>();
            // The children list must match groups index by index, so every item gets its own empty
            // list.
            java.util.List<java.util.List<java.util.Map<String, String>>> children = new java.util.ArrayList<>();
            for (String item : menu) {
                groups.add(java.util.Collections.singletonMap("name", item));
                children.add(new java.util.ArrayList<>());
            }
            // Group rows use the platform one-line layout and bind the "name" key to text1. The
            // child layout and mapping are required arguments but never show a row, because every
            // child list is empty.
            android.widget.SimpleExpandableListAdapter adapter_mList = new android.widget.SimpleExpandableListAdapter(this,
                    groups, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1},
                    children, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1});

            //List of menu is set to XMl component
            menuList.setAdapter(adapter_mList);
        } catch (Exception ex) {
            // Any exception shows its message in an alert. Tapping Dismiss closes the dialog and
            // shows a Toast.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Alert");
            builder.setMessage(ex.getMessage());
            builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getApplicationContext(), "Dismissing the alert", Toast.LENGTH_LONG).show();
                }
            });
            builder.create().show();
        }
    }

}
