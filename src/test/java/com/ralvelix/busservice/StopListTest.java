/*
 * Opens the B65 stop list from the home shortcut against the local server. It checks the rows,
 * direction links, alerts, refresh, stop taps, the failure dialog, the reminder button, route
 * saving and search. openB65 builds the screen, waits for rows and stores the activity and its row
 * container in the fields the helpers read. Some tests reopen the screen several times, so the
 * order of calls within them matters.
 */
package com.ralvelix.busservice;

import static com.ralvelix.busservice.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.creadigol.database.DataBase;
import com.creadigol.model.SearchObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class StopListTest {
    private StopListActivity stops;
    private LinearLayout list;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /**
     * Returns the controller so that a test can later pause, stop or destroy the screen.
     */
    private ActivityController<StopListActivity> openB65() throws InterruptedException {
        ActivityController<StopListActivity> controller = Robolectric.buildActivity(StopListActivity.class, shortcut(R.id.tv_B65)).setup();
        stops = controller.get();
        list = (LinearLayout) stops.findViewById(R.id.ll_list);
        // Rows are drawn once the server's answer reaches the main looper, so the wait ends at the
        // first row.
        waitFor(() -> list.getChildCount() > 0);
        return controller;
    }

    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rowText(list.getChildAt(i)).toString().contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Compares drawables by the resource they were made from, which tells the plain and orange
     * reminder icons apart.
     */
    private int remindBackground() {
        return shadowOf(stops.findViewById(R.id.remind).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsBothDirectionsBusesAndAlerts() throws Exception {
        openB65();
        // Row 0 heads one direction and row 5 the other, out of ten rows in all.
        assertEquals(10, list.getChildCount());
        assertEquals("B65 to DOWNTOWN BROOKLYN FULTON ST", rowText(list.getChildAt(0)).toString());
        assertEquals("B65 to CROWN HEIGHTS RALPH AV", rowText(list.getChildAt(5)).toString());
        assertEquals("DOWNTOWN BROOKLYN FULTON ST", text(stops, R.id.stop_left));
        assertEquals("CROWN HEIGHTS RALPH AV", text(stops, R.id.stop_right));

        // A stop with a bus nearby shows its distance and holds one image span. A stop without a
        // bus shows only its name.
        Spanned withBus = (Spanned) rowText(row("BERGEN ST/UTICA AV"));
        assertTrue(withBus.toString().contains("0.3 miles away"));
        assertEquals(1, withBus.getSpans(0, withBus.length(), ImageSpan.class).length);
        assertEquals("BERGEN ST/RALPH AV", rowText(row("BERGEN ST/RALPH AV")).toString().trim());
        assertTrue(rowText(row("DEAN ST/BOERUM PL")).toString().contains("at stop"));

        assertTrue(visible(stops, R.id.ll_alert));
        ListView alerts = (ListView) stops.findViewById(R.id.listAlert);
        assertEquals(1, alerts.getAdapter().getCount());
        assertTrue(rowText(alerts.getAdapter().getView(0, null, alerts)).toString().contains("detoured"));
        View scroll = stops.findViewById(R.id.ScrollView);
        // The right label scrolls further down than the left one, so its scroll position must be
        // greater. The failure message prints both values.
        click(stops, R.id.stop_right);
        int right = scroll.getScrollY();
        click(stops, R.id.stop_left);
        assertTrue(right + " " + scroll.getScrollY(), right > scroll.getScrollY());
    }

    @Test
    public void refreshReloadsAndStampsTheTime() throws Exception {
        openB65();
        click(stops, R.id.refresh);
        // The label changes as soon as refresh is clicked and again when the reload finishes. The
        // count stays at ten, so the old rows are replaced rather than added to.
        assertEquals("REFRESH (LOADING...)", text(stops, R.id.tv_refresh_time));
        waitFor(() -> text(stops, R.id.tv_refresh_time).startsWith("REFRESH (UPDATED "));
        assertEquals(10, list.getChildCount());
    }

    @Test
    public void tappingAStopOpensItsArrivals() throws Exception {
        openB65();
        row("BERGEN ST/UTICA AV").performClick();
        Intent arrivals = shadowOf(stops).getNextStartedActivity();
        // The tapped stop's code goes into the Code extra. The arrivals screen built from that
        // intent lists the line heading first.
        assertEquals("301102", arrivals.getStringExtra("Code"));
        StopMonitoringActivity stop = Robolectric.buildActivity(StopMonitoringActivity.class, arrivals).setup().get();
        LinearLayout rows = (LinearLayout) stop.findViewById(R.id.ll_listMilesAway);
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals("B65 DOWNTOWN BROOKLYN FULTON ST", rowText(rows.getChildAt(0)).toString());
    }

    @Test
    public void unreachableServerShowsBadResponse() throws Exception {
        int closed;
        // Binding port 0 and then closing the socket leaves a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("bustime.url", "http://127.0.0.1:" + closed);
        try {
            stops = Robolectric.buildActivity(StopListActivity.class, shortcut(R.id.tv_B65)).setup().get();
            // The failed request is reported in an alert dialog.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Bad response form server. Please try again.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // start puts bustime.url back on the running server, so later tests reach it again.
            StandIn.start();
        }
    }

    @Test
    public void remindButtonShowsTheStoredReminder() throws Exception {
        openB65();
        // Setting a reminder turns the icon orange, and reopening the screen shows orange again,
        // so the state is stored and not just kept in the view.
        assertEquals(R.drawable.remind_tone, remindBackground());
        ShadowActivity.IntentForResult set = remind(R.id.btn_set, Activity.RESULT_OK);
        shadowOf(stops).receiveResult(set.intent, Activity.RESULT_OK, null);
        assertEquals(R.drawable.remind_tone_orange, remindBackground());

        openB65();
        assertEquals(R.drawable.remind_tone_orange, remindBackground());
        // Removing the reminder returns RESULT_CANCELED and restores the plain icon, and the
        // reopen below confirms it.
        ShadowActivity.IntentForResult remove = remind(R.id.btn_remove, Activity.RESULT_CANCELED);
        shadowOf(stops).receiveResult(remove.intent, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.remind_tone, remindBackground());
        openB65();
        assertEquals(R.drawable.remind_tone, remindBackground());
    }

    /**
     * Taps the reminder button, opens RemindMe from the requested intent and presses the given
     * button. It checks that RemindMe finishes with the expected result, then returns the request
     * so its intent can be fed back through receiveResult.
     */
    private ShadowActivity.IntentForResult remind(int button, int result) {
        click(stops, R.id.remind);
        ShadowActivity.IntentForResult request = shadowOf(stops).getNextStartedActivityForResult();
        assertEquals("B65", request.intent.getStringExtra("ShortName"));
        RemindMe remindMe = Robolectric.buildActivity(RemindMe.class, request.intent).setup().get();
        click(remindMe, button);
        assertTrue(remindMe.isFinishing());
        assertEquals(result, shadowOf(remindMe).getResultCode());
        return request;
    }

    @Test
    public void saveRouteStoresItUnderTheGivenName() throws Exception {
        openB65();
        // Menu item 1 asks for a route name in an alert dialog whose view is the text field.
        shadowOf(stops).clickMenuItem(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("To work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your Route Saved", ShadowToast.getTextOfLatestToast());

        DataBase db = new DataBase(stops).open();
        // Column 1 holds the name, column 2 the description, column 4 the request path, column 5
        // the short name and column 6 the route id.
        Cursor saved = db.fetchAllAlerts("tbl_saveRoute", 1);
        assertTrue(saved.moveToFirst());
        assertEquals("To work", saved.getString(1));
        assertEquals("Downtown Brooklyn - Crown Heights", saved.getString(2));
        assertTrue(saved.getString(4).contains("MTA NYCT_B65.json?"));
        assertEquals("B65", saved.getString(5));
        assertEquals("MTA NYCT_B65", saved.getString(6));
        saved.close();
        db.close();
    }

    @Test
    public void searchFromTheStopListOpensRoutesAndStops() throws Exception {
        ActivityController<StopListActivity> screen = openB65();
        // The stop list has its own static box and adapter, and typing Q10 puts the Q10 route
        // first.
        StopListFragment.searchBox.setText("Q10");
        assertEquals("Q10 Kew Gardens - JFK Airport", StopListFragment.myAdapter.getItem(0).getName());
        StopListFragment.searchBox.getOnItemClickListener().onItemClick(null, StopListFragment.myAdapter.getView(0, null, null), 0, 0);
        click(stops, R.id.searchImage);
        assertEquals("MTABC_Q10", nextStarted(stops).getStringExtra("Id"));
        StopListFragment.searchBox.setText("301103");
        click(stops, R.id.searchImage);
        assertEquals("301103", nextStarted(stops).getStringExtra("Code"));

        // an answer that comes after the screen is closed opens nothing
        StopListFragment.searchBox.setText("200884");
        // searchThenClose destroys this screen before its request runs, and stops still refers to
        // the same activity.
        searchThenClose(screen);
        assertNull(shadowOf(stops).getNextStartedActivity());
    }

    @Test
    public void backOnAnEarlierStopListItsOwnBoxIsSearched() throws Exception {
        ActivityController<StopListActivity> first = openB65();
        // The box is found among this screen's views rather than through the static field, so it
        // stays the first screen's own box.
        CustomAutoCompleteView box = (CustomAutoCompleteView) stops.findViewById(R.id.search);
        box.setText("m5");
        click(stops, R.id.searchImage);
        Intent m5 = nextStarted(stops);
        // The first screen is only stopped while a second stop list for M5 loads. The second list
        // is then destroyed, as when going back.
        first.pause().stop();
        ActivityController<StopListActivity> second = Robolectric.buildActivity(StopListActivity.class, m5).setup();
        LinearLayout secondList = (LinearLayout) second.get().findViewById(R.id.ll_list);
        waitFor(() -> secondList.getChildCount() > 0);
        second.pause().stop().destroy();
        first.restart().start().resume();

        // Back on the first screen, its own box must still suggest and open BX1.
        box.setText("bx1");
        assertEquals("BX1 Riverdale - Mott Haven", ((SearchObject) box.getAdapter().getItem(0)).getName());
        click(stops, R.id.searchImage);
        assertEquals("MTA NYCT_BX1", nextStarted(stops).getStringExtra("Id"));
    }
}
