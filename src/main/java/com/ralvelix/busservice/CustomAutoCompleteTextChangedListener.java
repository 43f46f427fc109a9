/*
 * Each text change queries search.db on the calling thread and replaces the whole suggestion
 * adapter. The new adapter is written into static fields of the fragment named by screen, so that
 * fragment's searchBox must already be set before any text changes.
 */
package com.ralvelix.busservice;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.creadigol.adapter.AutocompleteCustomArrayAdapter;
import com.creadigol.database.DataBaseHelper;

/**
 * As the text changes, takes the matching entries of the local search data and hands them to the
 * search box of the screen it names: "home", "stopList" or "stopMonitoring".
 */
public class CustomAutoCompleteTextChangedListener implements TextWatcher {
    private Context context;
    private String screen;

    public CustomAutoCompleteTextChangedListener(Context context, String screen) {
        this.context = context;
        this.screen = screen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
        // A new helper on each change; its constructor also fills Common's route lists if they are
        // still empty.
        DataBaseHelper searchData = new DataBaseHelper(context);
        AutocompleteCustomArrayAdapter adapter = new AutocompleteCustomArrayAdapter(context, R.layout.list_view_row,
                searchData.read(userInput.toString()));
        // read has already copied the rows into an array, so the helper can be closed before the
        // adapter is used.
        searchData.close();
        if (screen.equals("home")) {
            HomeFragment.myAdapter = adapter;
            HomeFragment.searchBox.setAdapter(adapter);
        } else if (screen.equals("stopList")) {
            StopListFragment.myAdapter = adapter;
            StopListFragment.searchBox.setAdapter(adapter);
        } else {
            StopMonitoringFragment.myAdapter = adapter;
            StopMonitoringFragment.searchBox.setAdapter(adapter);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
