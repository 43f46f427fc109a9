/*
 * Lists every route of the local search data and, on a pick, opens StopListActivity with the
 * route's details and a stops-for-route request built from its id.
 */
package com.ralvelix.busservice;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.creadigol.database.DataBaseHelper;
import com.creadigol.model.RoutesData;

import java.util.ArrayList;

/** The routes of the local search data; picking one opens its stop list. */
public class RoutesListActivity extends ListActivity {
    private ArrayList<RoutesData> routesDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBaseHelper searchData = new DataBaseHelper(this);
        // Opening the helper also fills Common's route lists on first use; it is closed once the
        // routes are copied out.
        routesDatas = searchData.getRoutes();
        searchData.close();
        ArrayList<String> names = new ArrayList<String>();
        for (RoutesData route : routesDatas) {
            // Names are added in the same order as routesDatas, so a row's position indexes the
            // route it shows.
            names.add(route.getShortName() + "  " + route.getLongName());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        RoutesData route = routesDatas.get(position);
        Intent i = new Intent(this, StopListActivity.class);
        // The route id goes into the request path; StopListActivity receives the whole request
        // string as Uri.
        i.putExtra("Uri", "http://bustime.mta.info/api/where/stops-for-route/" + route.getId()
                + ".json?key=YOUR_API_KEY&includePolylines=false&version=2");
        i.putExtra("Description", route.getDescription());
        i.putExtra("Id", route.getId());
        i.putExtra("LongName", route.getLongName());
        i.putExtra("ShortName", route.getShortName());
        startActivity(i);
    }
}
