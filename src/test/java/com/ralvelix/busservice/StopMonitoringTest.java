/*
 * Opens the arrivals screen for stop codes against the local server. It checks the stop name,
 * arrival rows grouped under line headings, alerts, the no-service message, refresh and the search
 * box. open builds the screen from an intent and waits until the route label has text. It stores
 * the activity and its row container for the row helper.
 */
package com.ralvelix.busservice;

import static com.ralvelix.busservice.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StopMonitoringTest {
    private StopMonitoringActivity stop;
    private LinearLayout rows;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    private ActivityController<StopMonitoringActivity> open(Intent intent) throws InterruptedException {
        ActivityController<StopMonitoringActivity> controller = Robolectric.buildActivity(StopMonitoringActivity.class, intent).setup();
        stop = controller.get();
        rows = (LinearLayout) stop.findViewById(R.id.ll_listMilesAway);
        // The route label gets text once the answer arrives, whether or not buses are listed, so
        // it marks the end of loading.
        waitFor(() -> text(stop, R.id.tv_route).length() > 0);
        return controller;
    }

    private String row(int i) {
        return rowText(rows.getChildAt(i)).toString();
    }

    @Test
    public void showsArrivalsGroupedByLineWithTheStopsAlerts() throws Exception {
        open(shortcut(R.id.tv_code));
        assertEquals("RICHMOND TER/CASTLETON AV", text(stop, R.id.StopName));
        assertEquals("Buses en-route:", text(stop, R.id.tv_route));
        // Six rows: each line's heading followed by its arrivals, three for S44 and one for S46.
        assertEquals(6, rows.getChildCount());
        assertEquals("S44 STATEN ISLAND MALL", row(0));
        assertEquals("0 minutes, approaching", row(1));
        assertEquals("2 minutes, 1 stop away", row(2));
        // Only the start of the row is compared, because the row text goes on past it. The failure
        // message shows the whole row.
        assertTrue(row(3), row(3).startsWith("12 minutes, 2 stops away (at the terminal, expected to depart at "));
        assertEquals("S46 WEST BRIGHTON", row(4));
        assertEquals("3 minutes, 1 stop away", row(5));

        assertTrue(visible(stop, R.id.ll_alert));
        ListView alerts = (ListView) stop.findViewById(R.id.listAlert);
        assertEquals(1, alerts.getAdapter().getCount());
        assertTrue(rowText(alerts.getAdapter().getView(0, null, alerts)).toString().contains("S44 stop on Richmond Ter"));
    }

    @Test
    public void aStopWithNoBusSaysSo() throws Exception {
        open(new Intent().putExtra("Code", "301101"));
        // A stop with no buses names its code in the route label and draws no rows.
        assertEquals("No scheduled service at this time for: 301101", text(stop, R.id.tv_route));
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void refreshReloadsAndStampsTheTime() throws Exception {
        open(shortcut(R.id.tv_code));
        click(stop, R.id.refresh);
        assertEquals("REFRESH (LOADING...)", text(stop, R.id.tv_refresh_time));
        waitFor(() -> text(stop, R.id.tv_refresh_time).startsWith("REFRESH (UPDATED "));
        // Refresh ends with the same six rows rather than adding to them.
        assertEquals(6, rows.getChildCount());
    }

    @Test
    public void searchFromTheStopScreenOpensRoutesAndStops() throws Exception {
        ActivityController<StopMonitoringActivity> first = open(shortcut(R.id.tv_code));
        CustomAutoCompleteView box = (CustomAutoCompleteView) stop.findViewById(R.id.search);
        box.setText("m5");
        // Typing m5 puts the M5 route first in the fragment's static adapter, and picking it fills
        // the box.
        assertEquals("M5 George Washington Bridge - South Ferry", StopMonitoringFragment.myAdapter.getItem(0).getName());
        box.getOnItemClickListener().onItemClick(null, StopMonitoringFragment.myAdapter.getView(0, null, null), 0, 0);
        click(stop, R.id.searchImage);
        assertEquals("MTA NYCT_M5", nextStarted(stop).getStringExtra("Id"));
        // A stop code typed into the same box opens arrivals for that stop.
        box.setText("400102");
        click(stop, R.id.searchImage);
        Intent next = nextStarted(stop);
        assertEquals("400102", next.getStringExtra("Code"));

        // back from the stop it opened, this screen's own box is searched again
        first.pause().stop();
        // The stop this screen opened is shown, then stopped and destroyed before this screen
        // resumes, as when going back.
        open(next).pause().stop().destroy();
        first.restart().start().resume();
        box.setText("m5");
        // The search must now read this screen's own box and start the next screen from this
        // activity.
        click(first.get(), R.id.searchImage);
        assertEquals("MTA NYCT_M5", nextStarted(first.get()).getStringExtra("Id"));

        // an answer that comes after the screen is closed opens nothing
        box.setText("400102");
        searchThenClose(first);
        assertNull(shadowOf(first.get()).getNextStartedActivity());
    }
}
