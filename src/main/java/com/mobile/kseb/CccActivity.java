/*
 * Sets up a screen that only loads the activity_ccc_header layout and adds no behaviour.
 */
package com.mobile.kseb;

import android.os.Bundle;

public class CccActivity extends androidx.appcompat.app.AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccc_header);
    }
}
