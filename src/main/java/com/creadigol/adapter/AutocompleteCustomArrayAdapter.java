/*
 * Adapter over the fixed array of matches that CustomAutoCompleteTextChangedListener builds from
 * the local search data each time the search text changes.
 */
package com.creadigol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.creadigol.model.SearchObject;

/** Draws each suggestion in the row layout: its text in the first TextView, its search id as that view's tag. */
public class AutocompleteCustomArrayAdapter extends ArrayAdapter<SearchObject> {
    private int layoutResourceId;

    public AutocompleteCustomArrayAdapter(Context context, int layoutResourceId, SearchObject[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view; a recycled row just has its text
        // and tag overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        // Assumes the layout root is a ViewGroup whose first child is a TextView; any other layout
        // throws ClassCastException here.
        TextView textView = (TextView) ((ViewGroup) convertView).getChildAt(0);
        textView.setText(getItem(position).getName());
        textView.setTag(getItem(position).getId());
        return convertView;
    }
}
