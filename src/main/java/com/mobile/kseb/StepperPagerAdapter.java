package com.mobile.kseb;

import androidx.e.a.d_2;
import androidx.e.a.i;
import androidx.e.a.n;

import com.google.android.material.tabs.TabLayout;

public final class StepperPagerAdapter extends n {

    TabLayout tabLayout;

    public StepperPagerAdapter(i fragmentManager, TabLayout tabLayout) {
        super(fragmentManager);
        this.tabLayout = tabLayout;

    }

    /**
     * Positions 0 to 2 map to the success, pending and failed lists; any other position returns
     * null.
     */
    @Override
    public final d_2 a(int position) {
        d_2 fragment = null;
        if (position == 0) {
            fragment = new TransactionListFragment();
        } else if (position == 1) {
            fragment = new InitiatedTxnFragment();
        } else if(position==2){
            fragment = new FailedTxnFragment();
        }

        return fragment;
    }

    @Override
    public final CharSequence b(int position) {
        CharSequence title = null;
        if (position == 0) {
            title = "Success";
        } else if (position == 1) {
            title = "Pending";
        } else if(position==2){
            title = "Failed";
        }

        return title;
    }

    /**
     * Must stay 3, matching the positions that a and b handle.
     */
    @Override
    public final int c() {
        return 3;
    }
}
