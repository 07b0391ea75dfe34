/*
 * Hosts tabbed profile pages: a ViewPager filled by TabPagerAdapter and linked to a TabLayout,
 * titled with the "Id" extra from the launching intent. Leaving the screen through back or up ends
 * with Home being opened from onPause.
 */
package com.mobile.kseb;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mobile.kseb.adapters.TabPagerAdapter;

public class ProfileActivity extends AppCompatActivity {

    private Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private String logTag = "PackageActivity";
    String profileId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        toolbar= (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar only if the theme supplied none. Otherwise it is
        // hidden, so two bars never show.
        if(getSupportActionBar()==null) {
            setSupportActionBar(toolbar);
        } else{
            toolbar.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // translucent status cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Without extras, profileId stays null and the title is set to null.
            profileId = extras.getString("Id");
        }


        getSupportActionBar().setTitle(profileId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps two pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);
        tabLayout = (TabLayout) findViewById(R.id.packagetablayout);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),tabLayout);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public final boolean onSupportNavigateUp(){
        // Up behaves exactly like back, which finishes the activity and triggers the Home launch
        // in onPause.
        onBackPressed();
        return true;
    }

    /**
     * Leaving this screen (back or up) opens Home; a pause that keeps it (rotation, the home
     * button) does not.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isFinishing()) return;
        finish();
        Intent intent = new Intent(this,Home.class);
        startActivity(intent);
    }



}
