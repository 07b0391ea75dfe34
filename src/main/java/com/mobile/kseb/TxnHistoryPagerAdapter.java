/*
 * Supplies the three pages of the transaction history pager. Each position gets a new list
 * fragment and a matching tab title, and getCount bounds the positions that the pager asks for.
 */
package com.mobile.kseb;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

public final class TxnHistoryPagerAdapter extends FragmentPagerAdapter {

    TabLayout tabLayout;

    public TxnHistoryPagerAdapter(FragmentManager fragmentManager, TabLayout tabLayout) {
        super(fragmentManager);
        this.tabLayout = tabLayout;

    }

    /**
     * Positions 0 to 2 map to the success, pending and failed lists; any other position returns
     * null.
     */
    @Override
    public final Fragment getItem(int position) {
        // Creates a new fragment on each call; FragmentPagerAdapter calls getItem only when it
        // holds no fragment for that position.
        Fragment fragment = null;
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
    public final CharSequence getPageTitle(int position) {
        // Titles follow the same positions as getItem, so position 1 pairs "Pending" with
        // InitiatedTxnFragment; other positions give null.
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
     * Must stay 3, matching the positions that getItem and getPageTitle handle.
     */
    @Override
    public final int getCount() {
        return 3;
    }
}
