/*
 * Tests screens that are used without signing in. The guest menu builds its two items without
 * showing an error alert, and two further screens built directly each show their title.
 */
package com.mobile.kseb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GuestTest {
    @Test
    public void menuShowsItsTwoItemsWithoutAnErrorDialog() {
        Guest guest = Robolectric.buildActivity(Guest.class).setup().get();
        ExpandableListView menu = guest.findViewById(R.id.MenuList);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, menu.getExpandableListAdapter().getGroupCount());
        // Each group of the menu is a map; the second group's name entry is the item checked.
        assertEquals("Forget Password", ((java.util.Map<?, ?>) menu.getExpandableListAdapter().getGroup(1)).get("name"));
    }

    private static String title(android.app.Activity screen) {
        // Takes the first view of the layout set as content, and then its first child, which is
        // where the title text is expected.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return ((android.widget.TextView) root.getChildAt(0)).getText().toString();
    }

    @Test
    public void screensThatNothingOpensShowTheirTitles() {
        assertEquals("Customer care centre", title(Robolectric.buildActivity(CccActivity.class).setup().get()));
        assertEquals("Consumer registration", title(Robolectric.buildActivity(ConsumerRegister.class).setup().get()));
    }
}
