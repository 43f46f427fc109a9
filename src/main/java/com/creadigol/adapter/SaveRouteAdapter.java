/*
 * Adapter for the saved-route list: each row shows the name given when saving above the route's
 * short and long names, and a tap passes the stored route fields to StopListActivity as intent
 * extras.
 */
package com.creadigol.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.creadigol.model.SavedRouteModel;
import com.ralvelix.busservice.StopListActivity;

import java.util.ArrayList;

/** Rows of the saved routes: the saved name and the route. Tapping one opens its stop list. */
public class SaveRouteAdapter extends ArrayAdapter<SavedRouteModel> {

    public SaveRouteAdapter(Context context, ArrayList<SavedRouteModel> routes) {
        // The text1 id tells the superclass which TextView gets toString(); getView then
        // overwrites both lines itself.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, routes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final SavedRouteModel route = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(route.getSaveRouteName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(route.getShortName() + " " + route.getLongName());
        // A new listener is set each time the row is bound, so a recycled view always opens the
        // route it now shows, captured through the final route.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These extra keys match the ones RoutesListActivity sends, so StopListActivity
                // gets the same five fields whichever list opened it.
                Intent i = new Intent(getContext(), StopListActivity.class);
                i.putExtra("Uri", route.getUri());
                i.putExtra("Description", route.getDescription());
                i.putExtra("Id", route.getId());
                i.putExtra("LongName", route.getLongName());
                i.putExtra("ShortName", route.getShortName());
                getContext().startActivity(i);
            }
        });
        return view;
    }
}
