/*
 * Hosts the home fragment in the content area and offers one menu entry that opens the saved
 * routes through that fragment.
 */
package com.ralvelix.busservice;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/** The launcher: the home screen. */
public class MainActivity extends FragmentActivity {
    private HomeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = HomeFragment.newInstance("home");
        // A fresh fragment replaces whatever fills the content area on each onCreate.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("My routes");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only one item is added, so every selection is taken as My routes without checking its
        // id.
        fragment.showMyRoutes(this);
        return true;
    }
}
