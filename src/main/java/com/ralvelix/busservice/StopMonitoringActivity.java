/*
 * Hosts a StopMonitoringFragment as the whole screen and adds one menu entry that passes this
 * activity to the fragment's My routes view.
 */
package com.ralvelix.busservice;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/** Arrivals at the stop whose code the intent carries as "Code". */
public class StopMonitoringActivity extends FragmentActivity {
    private StopMonitoringFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is kept in a field so the menu handler can reach it later.
        fragment = StopMonitoringFragment.newInstance("stopMonitoring");
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("My routes");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu holds only the one item, so any selection opens My routes.
        fragment.showMyRoutes(this);
        return true;
    }
}
