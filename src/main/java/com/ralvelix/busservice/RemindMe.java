/*
 * Reminder screen for one route: it reads the route from the intent, checks tbl_reminder by short
 * name to label itself, and lets the user add or delete the reminder, finishing with a result code
 * the caller can check. The database is opened only around each access and closed right after.
 */
package com.ralvelix.busservice;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.creadigol.database.DataBase;

/**
 * Shows whether a reminder is stored for the route it is given (Uri, ShortName, Id), and sets
 * one (result RESULT_OK) or removes it (result RESULT_CANCELED).
 */
public class RemindMe extends Activity {
    private DataBase db;
    private String Uri, ShortName, Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_me);
        Uri = getIntent().getStringExtra("Uri");
        ShortName = getIntent().getStringExtra("ShortName");
        Id = getIntent().getStringExtra("Id");
        db = new DataBase(this).open();
        // Column set 0 matches tbl_reminder; any row with this short name counts as a set
        // reminder.
        Cursor c = db.fetchAlert("tbl_reminder", 0, "shortName=?", ShortName);
        ((TextView) findViewById(R.id.tv_reminder)).setText((c.getCount() > 0 ? "Reminder set for " : "No reminder for ") + ShortName);
        c.close();
        db.close();
        findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.open();
                // Values go in order into shortName, id and uri; nothing checks for an existing
                // row, so setting twice stores two rows for one short name.
                db.createAlert("tbl_reminder", 0, new String[]{ShortName, Id, Uri});
                db.close();
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.open();
                // Deletes every row with this short name, so duplicates from repeated sets all go
                // at once.
                db.deleteAlert("tbl_reminder", "shortName=?", ShortName);
                db.close();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
