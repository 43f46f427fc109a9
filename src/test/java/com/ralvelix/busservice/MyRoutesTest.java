/*
 * Checks that a route saved from the stop list appears in the My routes dialog on the home, stop
 * list and arrivals screens. It also checks that picking the route reopens the stop list with the
 * same extras the B65 shortcut sent. The saved rows live in the app database, so the dialog on
 * each screen reads the same entry.
 */
package com.ralvelix.busservice;

import static com.ralvelix.busservice.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyRoutesTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * Menu item 0 is expected to open the My routes dialog. The helper asserts the dialog is
     * showing and returns its route list.
     */
    private ListView myRoutes(Activity screen) {
        shadowOf(screen).clickMenuItem(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ListView) dialog.findViewById(R.id.list_routeName);
    }

    @Test
    public void myRoutesListsSavedRoutesOnEveryScreenAndOpensThem() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(home.getActionBar().isShowing());
        shadowOf(home).clickMenuItem(0);
        // With nothing saved, the menu shows a toast instead of a dialog.
        assertEquals("Your Route Saved list is Empty", ShadowToast.getTextOfLatestToast());

        Intent b65 = shortcut(R.id.tv_B65);
        // The route is saved by calling the fragment directly with a name, which skips the naming
        // dialog.
        StopListActivity stops = Robolectric.buildActivity(StopListActivity.class, b65).setup().get();
        ((StopListFragment) stops.getSupportFragmentManager().getFragments().get(0)).addReminderDataInDatabase("To work");
        StopMonitoringActivity stop = Robolectric.buildActivity(StopMonitoringActivity.class, shortcut(R.id.tv_code)).setup().get();
        assertEquals(1, myRoutes(stops).getCount());
        assertEquals(1, myRoutes(stop).getCount());

        ListView saved = myRoutes(home);
        android.view.View row = saved.getAdapter().getView(0, null, saved);
        assertEquals("To work", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("B65 Downtown Brooklyn - Crown Heights", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(StopListActivity.class.getName(), opened.getComponent().getClassName());
        // Every extra the stop list reads must match the ones the shortcut sent.
        for (String extra : new String[]{"Uri", "Description", "Id", "LongName", "ShortName"}) {
            assertEquals(b65.getStringExtra(extra), opened.getStringExtra(extra));
        }
    }
}
