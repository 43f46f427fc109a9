/*
 * Drives the home screen against the local transit server that StandIn starts. It covers the
 * search box, suggestions, shortcut links, the route list, the tips page, the version check and
 * the offline messages. Each test starts from a fresh MainActivity built in setUp. Searches go
 * through the search helper, which runs the main looper until another screen has been started or
 * the no-match view appears. Results are read from the Id, Code and Uri extras of the intents the
 * screen starts.
 */
package com.ralvelix.busservice;

import static com.ralvelix.busservice.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.creadigol.database.DataBase;
import com.creadigol.util.SettingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the text, taps search and returns the screen it opens, or null when none opens. */
    private Intent search(String text) throws InterruptedException {
        // HomeFragment exposes the box as a static field, and the helper writes to it directly.
        HomeFragment.searchBox.setText(text);
        click(home, R.id.searchImage);
        // The wait ends on either outcome, because unmatched text starts nothing and waiting for
        // an intent alone would time out.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null || visible(home, R.id.noMatch));
        // getNextStartedActivity returns null when nothing was started, and the no-match test
        // relies on that.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void launcherShowsSearchBoxLinkAndShortcuts() {
        assertTrue(visible(home, R.id.search));
        assertEquals("Click here", text(home, R.id.clickHere));
        assertEquals("B65", text(home, R.id.tv_B65));
        assertEquals("M5", text(home, R.id.tv_M5));
        assertEquals("BX1", text(home, R.id.tv_BX1));
        // The check uses contains rather than equals, so the label may hold other text around the
        // code.
        assertTrue(text(home, R.id.tv_code).contains("200884"));
        assertFalse(visible(home, R.id.noMatch));
    }

    @Test
    public void typingShowsSuggestionsAndAPickedRouteOpensItsStops() throws Exception {
        HomeFragment.searchBox.setText("b6");
        Thread.sleep(300); // the box's own filtering runs in the background
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, HomeFragment.myAdapter.getCount());
        View row = HomeFragment.myAdapter.getView(0, null, null);
        // The listener is called directly with a drawn row, as a tap on the dropdown would be.
        // After that the box holds the route's full name.
        HomeFragment.searchBox.getOnItemClickListener().onItemClick(null, row, 0, 0);
        assertEquals("B65 Downtown Brooklyn - Crown Heights", HomeFragment.searchBox.getText().toString());

        click(home, R.id.searchImage);
        // nextStarted runs the looper until the search has produced its intent, since the intent
        // does not exist right after the click.
        Intent stops = nextStarted(home);
        assertEquals(StopListActivity.class.getName(), stops.getComponent().getClassName());
        assertEquals("MTA NYCT_B65", stops.getStringExtra("Id"));
        assertEquals("B65", stops.getStringExtra("ShortName"));
        // text typed after the pick is searched as typed
        assertEquals("MTA NYCT_BX1", search("bx1").getStringExtra("Id"));
    }

    @Test
    public void typedRouteCodesAndNamesOpenTheirRoutes() throws Exception {
        assertEquals("MTA NYCT_B65", search(" b65 ").getStringExtra("Id"));
        // A typed m15-sbs resolves to the route whose id ends in M15+.
        assertEquals("MTA NYCT_M15+", search("m15-sbs").getStringExtra("Id"));
        assertEquals("MTA NYCT_BX1", search("BX1 Riverdale - Mott Haven").getStringExtra("Id"));
        Intent q10 = search("Q10");
        assertEquals("MTABC_Q10", q10.getStringExtra("Id"));
        assertTrue(q10.getStringExtra("Uri").contains("/MTABC_Q10.json?"));
    }

    @Test
    public void stopCodesOpenTheirArrivals() throws Exception {
        // Two stop codes are tried, and each must open the arrivals screen with the typed code in
        // its Code extra.
        Intent known = search("200884");
        assertEquals(StopMonitoringActivity.class.getName(), known.getComponent().getClassName());
        assertEquals("200884", known.getStringExtra("Code"));

        Intent serverOnly = search("301103");
        assertEquals("301103", serverOnly.getStringExtra("Code"));
        // reached through the route retries, whose progress dialog is closed again
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());

        // an answer that comes after the screen is closed opens nothing
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment.searchBox.setText("200884");
        // searchThenClose taps search on the second home screen and destroys that screen before
        // its queued request runs.
        searchThenClose(closed);
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }

    @Test
    public void unmatchedTextShowsNoMatchAndEmptyBoxAsksForText() throws Exception {
        // search returns null here because its wait ends on the no-match view and no screen was
        // started.
        assertNull(search("ZZZ"));
        assertTrue(visible(home, R.id.noMatch));
        assertTrue(visible(home, R.id.tv_searchTip));
        // A dialog was shown during the search, and it must be closed again once no match is
        // found.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An empty box yields only a toast that asks for text.
        HomeFragment.searchBox.setText("");
        click(home, R.id.searchImage);
        assertEquals("Please enter place to serach", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutsOpenTheirRoutesAndStop() throws Exception {
        // The shortcut views and the expected route ids are parallel arrays matched by index.
        int[] shortcuts = {R.id.tv_B65, R.id.tv_M5, R.id.tv_BX1};
        String[] ids = {"MTA NYCT_B65", "MTA NYCT_M5", "MTA NYCT_BX1"};
        for (int i = 0; i < shortcuts.length; i++) {
            click(home, shortcuts[i]);
            Intent stops = shadowOf(home).getNextStartedActivity();
            assertEquals(StopListActivity.class.getName(), stops.getComponent().getClassName());
            assertEquals(ids[i], stops.getStringExtra("Id"));
        }
        click(home, R.id.tv_code);
        Intent stop = shadowOf(home).getNextStartedActivity();
        assertEquals(StopMonitoringActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("200884", stop.getStringExtra("Code"));
    }

    @Test
    public void clickHereListsRoutesAndOpensThePickedOne() {
        click(home, R.id.clickHere);
        Intent list = shadowOf(home).getNextStartedActivity();
        // RoutesListActivity is built from the started intent, and the server's route list must
        // give exactly seven rows.
        RoutesListActivity routes = Robolectric.buildActivity(RoutesListActivity.class, list).setup().get();
        assertEquals(7, routes.getListView().getCount());
        // q10 keeps the last row whose text starts with Q10, and it stays -1 if no row matches.
        int q10 = -1;
        for (int i = 0; i < routes.getListView().getCount(); i++) {
            if (routes.getListView().getItemAtPosition(i).toString().startsWith("Q10")) {
                q10 = i;
            }
        }
        shadowOf(routes.getListView()).performItemClick(q10);
        Intent stops = shadowOf(routes).getNextStartedActivity();
        assertEquals(StopListActivity.class.getName(), stops.getComponent().getClassName());
        assertEquals("MTABC_Q10", stops.getStringExtra("Id"));
        // Picking from the list builds the stops-for-route request path for that id.
        assertTrue(stops.getStringExtra("Uri").contains("stops-for-route/MTABC_Q10.json?"));
    }

    @Test
    public void searchTipLinkShowsTheTipsPage() throws Exception {
        // A failed search first puts the screen into the no-match state, which shows the tips
        // link.
        search("ZZZ");
        click(home, R.id.tv_searchTip);
        Intent tips = shadowOf(home).getNextStartedActivity();
        WebView page = Robolectric.buildActivity(WebView.class, tips).setup().get();
        // The activity set the web view as its content, so the web view is the first child of
        // android.R.id.content.
        android.view.ViewGroup content = (android.view.ViewGroup) page.findViewById(android.R.id.content);
        String url = shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl();
        assertEquals("file:///android_asset/search_tips.html", url);
        assertNotNull(page.getAssets().open("search_tips.html"));
    }

    @Test
    public void newVersionClearsSavedRoutesOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // An older stored version makes the next launch clear the saved routes and store 1.0.
        new SettingStore(context).setApp_Version("0.9");
        DataBase db = new DataBase(context).open();
        // createAlert receives the table, 1 and six column values. A row is saved here so that its
        // removal can be seen.
        db.createAlert("tbl_saveRoute", 1, new String[]{"Work", "L", "D", "U", "B65", "MTA NYCT_B65"});
        db.close();

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("1.0", new SettingStore(context).getApp_Version());
        db.open();
        assertEquals(0, db.fetchAllAlerts("tbl_saveRoute", 1).getCount());
        db.createAlert("tbl_saveRoute", 1, new String[]{"Home", "L", "D", "U", "B65", "MTA NYCT_B65"});
        db.close();

        // With 1.0 already stored, a second launch must keep the newly saved route, so clearing
        // happens once per version change.
        Robolectric.buildActivity(MainActivity.class).setup();
        db.open();
        assertEquals(1, db.fetchAllAlerts("tbl_saveRoute", 1).getCount());
        db.close();
    }

    @Test
    public void withoutNetworkEveryActionSaysSo() {
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        int[] actions = {R.id.searchImage, R.id.clickHere, R.id.tv_B65, R.id.tv_M5, R.id.tv_BX1, R.id.tv_code, R.id.tv_searchTip};
        for (int action : actions) {
            // The toast record is reset each round, so each assertion sees only the toast from
            // that click.
            ShadowToast.reset();
            click(home, action);
            assertEquals("Unable to access server. Please check your Internet Connection.", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
