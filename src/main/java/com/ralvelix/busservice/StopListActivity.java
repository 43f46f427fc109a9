/*
 * Shows the stops fragment for the route the intent carries, with a menu for the saved routes and
 * for saving the current route under a name typed into a dialog.
 */
package com.ralvelix.busservice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/** The stops of the route whose Uri, Description, Id, LongName and ShortName the intent carries. */
public class StopListActivity extends FragmentActivity {
    /**
     * Only the save item gets this id; "My routes" is added with the default id 0, which is how
     * onOptionsItemSelected tells the two apart.
     */
    private static final int SAVE_ROUTE = 1;
    private StopListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = StopListFragment.newInstance("stopList");
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("My routes");
        menu.add(Menu.NONE, SAVE_ROUTE, Menu.NONE, "Save route");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than SAVE_ROUTE is taken as My routes.
        if (item.getItemId() != SAVE_ROUTE) {
            fragment.showMyRoutes(this);
            return true;
        }
        // Final so the dialog's Save listener can read its text after the user types.
        final EditText routeName = new EditText(this);
        routeName.setHint("Route name");
        new AlertDialog.Builder(this)
                .setTitle("Save route")
                .setView(routeName)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed name is passed as is, empty included, to the fragment; Cancel
                        // closes the dialog and saves nothing.
                        fragment.addReminderDataInDatabase(routeName.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
        return true;
    }
}
