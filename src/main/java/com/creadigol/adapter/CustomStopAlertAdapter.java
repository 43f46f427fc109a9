/*
 * List adapter over stop-monitoring elements that shows only each element's description, one per
 * row of the stock single-line item.
 */
package com.creadigol.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.creadigol.model.StopMonitoringModel;

import java.util.ArrayList;

/** Shows the text of each service alert of the routes at a stop. */
public class CustomStopAlertAdapter extends ArrayAdapter<StopMonitoringModel> {

    public CustomStopAlertAdapter(Context context, ArrayList<StopMonitoringModel> alerts) {
        super(context, android.R.layout.simple_list_item_1, alerts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stock layout's root is itself a TextView, so the view the superclass builds or
        // recycles is cast and its text replaced with the description instead of toString().
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getDescription());
        return view;
    }
}
