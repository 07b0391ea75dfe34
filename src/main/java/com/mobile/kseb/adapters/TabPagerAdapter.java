/*
 * Maps the consumer profile pager's positions to fragments and titles. TITLES sets both the page
 * count and the title order, so getItem's cases must keep that same order.
 */
package com.mobile.kseb.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.mobile.kseb.CashbackFragment;
import com.mobile.kseb.ConsumerProfileFragment;
import com.mobile.kseb.DepositsFragment;
import com.mobile.kseb.PendingServicesFragment;

/**
 * The consumer profile's tabs: profile, deposits and dues, subsidies, pending services.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Its length is the tab count, so a new tab needs a title here and a case in getItem.
     */
    private static final String[] TITLES = {"Profile", "Deposits", "Subsidy", "Services"};

    TabLayout tabLayout;

    public TabPagerAdapter(FragmentManager fragmentManager, TabLayout tabLayout) {
        super(fragmentManager);
        this.tabLayout = tabLayout;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ConsumerProfileFragment();
            case 1:
                return new DepositsFragment();
            case 2:
                return new CashbackFragment();
            // Position 3, and any other position not matched above, gets the pending services
            // fragment.
            default:
                return new PendingServicesFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes TITLES directly, so a position outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
