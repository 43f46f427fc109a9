/*
 * Drives the home screen: a search box with suggestions, fixed shortcut links to three routes and
 * one stop, and a dialog listing routes saved in the local database. A search goes through
 * performSearch, which asks DataBaseHelper whether the text is a route ("1") or a stop ("2") and
 * starts the matching AsyncTask; text of neither kind goes to performNotRecogniseSearch, which
 * builds a route id from it. The route tasks chain on failure: GetStopForuriMTANYCT falls back to
 * GetStopForuriMTABC, which falls back to a stop-monitoring lookup in GetStopCodeUrl. A success
 * opens StopListActivity or StopMonitoringActivity. The tasks share the fragment fields PDialog
 * and searchString, so the progress dialog opened by the first task is closed by whichever task
 * ends the chain.
 */
package com.ralvelix.busservice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creadigol.adapter.AutocompleteCustomArrayAdapter;
import com.creadigol.adapter.SaveRouteAdapter;
import com.creadigol.database.DataBase;
import com.creadigol.database.DataBaseHelper;
import com.creadigol.logger.Logger;
import com.creadigol.model.RoutesData;
import com.creadigol.model.SavedRouteModel;
import com.creadigol.model.SearchObject;
import com.creadigol.model.StopsForRoutesModel;
import com.creadigol.network.HttpProcess;
import com.creadigol.network.JsonParser;
import com.creadigol.util.Common;
import com.creadigol.util.SettingStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Appended as the key query parameter to every request URI built in this class, for the
     * shortcuts and for searches alike.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Base of the stops-for-route request; a route id plus ".json" and the query follow it. Spaces
     * in the id are encoded as %20 only inside the tasks' doInBackground.
     */
    private static final String STOPS_FOR_ROUTE_URI = "http://bustime.mta.info/api/where/stops-for-route/";

    public static final String ARG_CATEGORY = "category";
    /**
     * Static, so one adapter and one search box are shared by every instance of the fragment; each
     * onCreateView replaces them with the newest view's objects.
     */
    public static ArrayAdapter<SearchObject> myAdapter;
    public static CustomAutoCompleteView searchBox;
    /**
     * Tag of the suggestion last picked from the drop-down; empty means the typed text is searched
     * as is. Every text change clears it.
     */
    String strSearchDataId = "";
    private DrawerLayout mDrawerLayout;
    TextView nomatch, searchTip;
    /**
     * Progress dialog opened by GetStopForuriMTANYCT and dismissed by whichever task finishes that
     * lookup chain; null until the first route search starts.
     */
    ProgressDialog PDialog;
    /**
     * Text of the last search. The fallback tasks read it later to build their URIs, so a newer
     * search overwrites what a running chain will use.
     */
    String searchString;
    ArrayList<StopsForRoutesModel> stopsForRoutesModels;
    ArrayList<RoutesData> routesDatas;
    /**
     * Filled from the first parsed stop record in the route tasks and copied into the
     * StopListActivity intent.
     */
    private String Description, LongName, ShortName, Id;
    private Location mLastLocation;
    private android.location.Location location;
    public LocationManager mLocationManager;
    public static String providerLatitude = "", providerLongitude = "";
    double lat, lng;
    private SettingStore ss;
    private String saveSr_no;
    private SavedRouteModel saveRoutesName;
    private ArrayList<SavedRouteModel> saveRoutesNameModels;
    private Cursor c;
    /**
     * Hold the columns of the saved-route row being read; after showMyRoutes they keep the last
     * row's values.
     */
    private String saveShortName,saveLongName, saveUri, saveId,saveDescription;
    /**
     * Reassigned in onCreateView and showMyRoutes, which open it around their own queries and
     * close it afterwards.
     */
    private DataBase db;
    private ListView saveRouteList;
    public final String TAG = "HomeFragment";


    public HomeFragment() {
    }

    /**
     * Stores the category under ARG_CATEGORY in the fragment arguments, which Android keeps when
     * it recreates the fragment.
     */
    public static HomeFragment newInstance(String category) {
        Log.e("categoryname in category fragment =", category);
        HomeFragment categoryFragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, category);
        categoryFragment.setArguments(args);
        return categoryFragment;
    }

    /**
     * Inflates the layout and wires every listener. It also compares the installed versionName
     * with the one kept in SettingStore before any view is touched.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View globalView = inflater.inflate(R.layout.fragment_home, container, false);


        ss=new SettingStore(getActivity().getBaseContext());

        // The app's own package info is read to get versionName; a NameNotFoundException is only
        // logged, and the version check and clean are then skipped.
        PackageManager manager = getActivity().getBaseContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getActivity().getBaseContext().getPackageName(), 0);

            String version = info.versionName;
            Log.i("App Version",version);

            // A change in versionName clears the saved routes and reminders once. The new version
            // is stored even when the clean throws, and any exception from it is ignored.
            if(!TextUtils.equals(version, ss.getApp_Version()))
            {
                Log.i("database Delete","DataBase Clear");
                try{
                    db = new DataBase(getActivity().getBaseContext());
                    db.open();
                    db.clean();
                    db.close();
                }catch(Exception e)
                {

                }

                ss.setApp_Version(version);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }








        mDrawerLayout = (DrawerLayout) globalView.findViewById(R.id.drawer_layout);
        TextView clickHere = (TextView) globalView.findViewById(R.id.clickHere);
        clickHere.setText("Click here");
        nomatch = (TextView) globalView.findViewById(R.id.noMatch);
        searchTip = (TextView) globalView.findViewById(R.id.tv_searchTip);
        // Opens the WebView screen only when Common reports a network connection; otherwise a long
        // toast is shown and nothing starts. The same check-then-toast pattern guards every link
        // below.
        searchTip.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent i = new Intent(getActivity().getBaseContext(), WebView.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });

        searchBox = (CustomAutoCompleteView) globalView.findViewById(R.id.search);
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Each suggestion row is a RelativeLayout whose first child is the TextView
                // holding the label text and, as its tag, the id to search with.
                RelativeLayout layout = (RelativeLayout) view;
                TextView tv = (TextView) layout.getChildAt(0);
                String str = tv.getText().toString();
                // setText fires the text watcher, which empties strSearchDataId, so the tag must
                // be stored after this call or the pick would be lost at once.
                searchBox.setText(str);
                strSearchDataId = tv.getTag().toString();

                Log.e("", "strSearchDataId " + strSearchDataId);
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search action from the soft keyboard
                boolean handled = false;
                // Only the keyboard's search action is consumed; other actions return false so
                // their default handling still runs. performSearch does its own network check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    Toast.makeText(getActivity(), "Set OnEditor Action Editor Listener", Toast.LENGTH_SHORT).show();
                    handled = true;
                }
                return handled;
            }
        });

        // Wraps the shared suggestion listener; super is still called after the picked id is
        // cleared, so the listener's own handling of the input is kept.
        searchBox.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getActivity(),"home") {
            @Override
            public void onTextChanged(CharSequence userInput, int start, int before, int count) {
                // text typed after a pick is searched as typed
                strSearchDataId = "";
                super.onTextChanged(userInput, start, before, count);
            }
        });

        // Create the adapter and set it to the AutoCompleteTextView
        SearchObject[] emptyData = {};
        // Starts with no rows, so no suggestions appear until the adapter is filled elsewhere.
        myAdapter = new AutocompleteCustomArrayAdapter(getActivity(), R.layout.list_view_row, emptyData);
        searchBox.setAdapter(myAdapter);
        searchBox.setTypeface(null, Typeface.BOLD);

        ImageView searchButton = (ImageView) globalView.findViewById(R.id.searchImage);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    performSearch();
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opens the full route list without a transition animation, behind the same network check.
        clickHere.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent i = new Intent(getActivity().getBaseContext(), RoutesListActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Shortcut links for three fixed routes and one fixed stop. Each builds its intent extras
        // by hand with the same keys the search tasks use, so the target screens get the fields
        // they read.
        final TextView b65 = (TextView) globalView.findViewById(R.id.tv_B65);
        final TextView m5 = (TextView) globalView.findViewById(R.id.tv_M5);
        final TextView bx1 = (TextView) globalView.findViewById(R.id.tv_BX1);
        final TextView stopCode = (TextView) globalView.findViewById(R.id.tv_code);


        stopCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    // The fixed code is used both as MonitoringRef in the URI and as the Code
                    // extra. The ShortName extra is sent only from this shortcut, not from
                    // GetStopCodeUrl.
                    String code = "200884";
                    String uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=" + API_KEY + "&MonitoringRef=" + code;
                    Intent i = new Intent(getActivity().getBaseContext(), StopMonitoringActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("StopUri", uri);
                    i.putExtra("Code", code);
                    i.putExtra("ShortName", "S44");
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });


        b65.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent i = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Same URI shape a route search builds: base, full route id with its prefix,
                    // ".json", the key, and fixed polyline and version parameters.
                    String uri = STOPS_FOR_ROUTE_URI + "MTA NYCT_B65.json?key=" + API_KEY + "&includePolylines=false&version=2";
                    String Description = "via Bergen St & Dean St";
                    String Id = "MTA NYCT_B65";
                    String LongName = "Downtown Brooklyn - Crown Heights";
                    String ShortName = "B65";
                    i.putExtra("Uri", uri);
                    i.putExtra("Description", Description);
                    i.putExtra("Id", Id);
                    i.putExtra("LongName", LongName);
                    i.putExtra("ShortName", ShortName);
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });

        m5.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent i = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Built as for B65, with this route's fixed id and names.
                    String uri = STOPS_FOR_ROUTE_URI + "MTA NYCT_M5.json?key=" + API_KEY + "&includePolylines=false&version=2";
                    String Description = "via 5th Av / Av of Americas / Riverside Dr";
                    String Id = "MTA NYCT_M5";
                    String LongName = "George Washington Bridge - South Ferry";
                    String ShortName = "M5";
                    i.putExtra("Uri", uri);
                    i.putExtra("Description", Description);
                    i.putExtra("Id", Id);
                    i.putExtra("LongName", LongName);
                    i.putExtra("ShortName", ShortName);
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });


        bx1.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent i = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Built as for B65, with this route's fixed id and names.
                    String uri = STOPS_FOR_ROUTE_URI + "MTA NYCT_BX1.json?key=" + API_KEY + "&includePolylines=false&version=2";
                    String Description = "via Grand Concourse / E 138th St";
                    String Id = "MTA NYCT_BX1";
                    String LongName = "Riverdale - Mott Haven";
                    String ShortName = "BX1";
                    i.putExtra("Uri", uri);
                    i.putExtra("Description", Description);
                    i.putExtra("Id", Id);
                    i.putExtra("LongName", LongName);
                    i.putExtra("ShortName", ShortName);
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        return globalView;
    }

    /**
     * Checks only the shape of a stop-monitoring response. It returns true when
     * Siri.ServiceDelivery has a StopMonitoringDelivery array whose first element holds a
     * MonitoredStopVisit array, even an empty one; a missing key, an empty delivery array or
     * unparseable text throws inside the try and yields false.
     */
    public boolean readStopCodeData(String response) {
        boolean status = false;

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jobj = jsonObject.getJSONObject("Siri").getJSONObject("ServiceDelivery");

            JSONArray jarr = jobj.getJSONArray("StopMonitoringDelivery").getJSONObject(0).getJSONArray("MonitoredStopVisit");
            status = true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return status;
    }


    /**
     * Shows a dialog listing every row that DataBase.fetchAllAlerts returns for tbl_saveRoute, or
     * closes it and shows a toast when there are none. The cursor and database are closed before
     * returning while the dialog stays open, so the list adapter holds only the copied models.
     */
    public void showMyRoutes(final Context context) {

        db = new DataBase(context);
        db.open();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_route_name);
        dialog.show();
        saveRoutesNameModels = new ArrayList<>();

        c=db.fetchAllAlerts("tbl_saveRoute",1);
        if(c!=null && c.getCount()>0) {
            if (c.moveToFirst()) {

                do {
                    // Column positions: 0 serial number, 1 route name, 2 long name, 3 description,
                    // 4 URI, 5 short name, 6 id. They must match the column order of
                    // tbl_saveRoute.
                    String saveRouteName = c.getString(1);
                    saveShortName = c.getString(5);
                    saveSr_no = c.getString(0);
                    saveLongName = c.getString(2);
                    saveDescription = c.getString(3);
                    saveUri = c.getString(4);
                    saveId = c.getString(6);

                    Log.i("Route Name ::", saveRouteName);
                    Log.i("Id ::",saveSr_no);
                    Log.i("shortname :: ",saveShortName);


                    saveRoutesName = new SavedRouteModel();
                    saveRoutesName.setSaveRouteName(saveRouteName);
                    saveRoutesName.setSr_no(saveSr_no);
                    saveRoutesName.setDescription(saveDescription);
                    saveRoutesName.setLongName(saveLongName);
                    saveRoutesName.setShortName(saveShortName);
                    saveRoutesName.setUri(saveUri);
                    saveRoutesName.setId(saveId);
                    saveRoutesNameModels.add(saveRoutesName);

                    // The list was created above and has just had a row added, so this test always
                    // passes. The adapter is rebuilt and set after every row, and the one set
                    // after the last row shows them all.
                    if (saveRoutesNameModels != null && saveRoutesNameModels.size() > 0) {
                        SaveRouteAdapter adapterMyRouteList = new SaveRouteAdapter(context, saveRoutesNameModels);
                        saveRouteList = (ListView) dialog.findViewById(R.id.list_routeName);
                        saveRouteList.setAdapter(adapterMyRouteList);

                    }

                } while (c.moveToNext());
            }
        }
        else
        {
            // The dialog was shown before the query, so an empty or missing result closes it again
            // before the toast.
            dialog.dismiss();
            Toast.makeText(context ,"Your Route Saved list is Empty",Toast.LENGTH_LONG).show();
        }

        if(c!=null){
            c.close();}
        db.close();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	    /*main screen search*/

    public void performSearch() {
        // Focus is cleared and the keyboard hidden first, even when the network check below then
        // fails.
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
            DataBaseHelper myDbHelper = new DataBaseHelper(getActivity().getBaseContext());
            // An id picked from the suggestion list takes priority over the typed text, until the
            // text changes.
            if (strSearchDataId != null && strSearchDataId.trim().length() > 0) {
                searchString = strSearchDataId;
            } else {
                searchString = searchBox.getText().toString();
            }
            Log.e("performSearch", searchString + " :: " + strSearchDataId);
            if (searchString != null && !searchString.isEmpty()) {
                // getSearchType classifies the search string: "1" is a route id, fetched as
                // stops-for-route, and "2" is a stop code, fetched as stop monitoring. Any other
                // answer goes to performNotRecogniseSearch, which rebuilds an id from the typed
                // text. The lookup runs a second time for the second test.
                if (myDbHelper.getSearchType(searchString).equalsIgnoreCase("1")) {
                    // The search string is used as the full route id, with no prefix added, unlike
                    // in performNotRecogniseSearch.
                    String uri = STOPS_FOR_ROUTE_URI + searchString + ".json?key=" + API_KEY + "&includePolylines=false&version=2";
                    Log.e("HomeFragment", "Url in search route >> " + uri);
                    new GetStopForuriMTANYCT(uri).execute("");
                } else if (myDbHelper.getSearchType(searchString).equalsIgnoreCase("2")) {
                    String uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=" + API_KEY + "&MonitoringRef=" + searchString;
                    Log.e("HomeFragment", "Url in search stop >> " + uri);
                    // No progress dialog is opened on this path; GetStopCodeUrl dismisses PDialog
                    // only when the field is set.
                    new GetStopCodeUrl(uri, searchString).execute("");
                } else {
                    performNotRecogniseSearch();
                }
            } else {
                Toast.makeText(getActivity().getBaseContext(), "Please enter place to serach", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns typed text that the database did not classify into a route id. A display name found in
     * Common.namelist is swapped for the code at the same index of Common.codelist, upper-cased
     * and trimmed. Anything else is upper-cased and trimmed, e.g. "b44-sbs " becomes "B44-SBS" and
     * then "B44+". searchString keeps the derived code, which the fallback tasks reuse. The picked
     * suggestion id is not used here.
     */
    public void performNotRecogniseSearch() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
            searchString = searchBox.getText().toString();
            if (searchString != null && !searchString.isEmpty()) {
                if (Common.namelist.contains(searchString)) {
                    int index = Common.namelist.indexOf(searchString);
                    searchString = Common.codelist.get(index).toUpperCase(Locale.getDefault()).trim();
                    String uri = STOPS_FOR_ROUTE_URI + "MTA NYCT_" + searchString + ".json?key=" + API_KEY + "&includePolylines=false&version=2";
                    new GetStopForuriMTANYCT(uri).execute("");
                } else {
                    searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();
                    // Empty text was rejected above, so only whitespace-only input reaches the
                    // else branch; it shows the no-match hints instead of a request.
                    if (searchString != null && searchString.length() > 0) {
                        if (searchString.contains("-SBS")) {
                            // The part before the first '-' gets a '+' appended, e.g. "M15-SBS"
                            // becomes "M15+", so the request asks for the id "MTA NYCT_M15+".
                            searchString = searchString.split("-")[0] + "+";
                        }
                        String uri = STOPS_FOR_ROUTE_URI + "MTA NYCT_" + searchString + ".json?key=" + API_KEY + "&includePolylines=false&version=2";
                        new GetStopForuriMTANYCT(uri).execute("");

                    } else {
                        nomatch.setVisibility(View.VISIBLE);
                        searchTip.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Toast.makeText(getActivity().getBaseContext(), "Please enter place to serach", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Fetches stop-monitoring data for one stop code. It opens StopMonitoringActivity when
     * readStopCodeData accepts the response and otherwise shows the no-match hints. It ends the
     * fallback chain, so each of its outcomes dismisses PDialog when the field is set.
     */
    public class GetStopCodeUrl extends AsyncTask<String, Integer, String> {
        String uri;
        /**
         * The task's own copy of the code, taken at construction, so later searches do not change
         * the Code extra it sends.
         */
        String searchString;

        public GetStopCodeUrl(String uri, String searchString) {
            this.uri = uri;
            this.searchString = searchString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String str = null;
            try {
                // Spaces become %20 before the request, and this encoded URI is also what is
                // passed on as StopUri.
                uri = uri.replace(" ", "%20");
                str = HttpProcess.postDataOnServer(uri);


            } catch (IOException e) {
                e.printStackTrace();
                // An IOException is turned into the "-1" marker that onPostExecute tests for.
                str = "-1";
            }
            Logger.errorLog("@Response download :: " + str);
            return str;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The answer is dropped when the screen was closed while the request ran.
            if (!isAdded()) {
                return;
            }
            if (response.equals("-1") || response == "" || response.trim().length() <= 0) {
                // No progress dialog exists when the stop search starts directly
                if (PDialog != null) {
                    PDialog.dismiss();
                }
                Common.showAlertDialog(getActivity(), "Info", "Bad response form server. Please try again.", false, false);
                return;
            }
            boolean status = readStopCodeData(response);
            if (status) {
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent i = new Intent(getActivity().getBaseContext(), StopMonitoringActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("StopUri", uri);
                    i.putExtra("Code", searchString);
                    // With CLEAR_TOP, if StopMonitoringActivity is already in this task, the
                    // activities above it are closed before it receives the intent.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
                // Closes the dialog that GetStopForuriMTANYCT left open on the way here.
                if (PDialog != null) {
                    PDialog.dismiss();
                }
            } else {
                if (PDialog != null) {
                    PDialog.dismiss();
                }
                nomatch.setVisibility(View.VISIBLE);
                searchTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches stops-for-route for the given URI and opens StopListActivity with the first parsed
     * record's names. It shows PDialog and leaves it open when the request fails, because the
     * chain then goes on to GetStopForuriMTABC.
     */
    public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {
        String uriMTNYCT;

        public GetStopForuriMTANYCT(String uriMTNYCT) {
            this.uriMTNYCT = uriMTNYCT;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ProgressDialog.show already displays the dialog; the field must be set here because
            // the later tasks in the chain dismiss it through the same field.
            PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String str = null;
            try {
                // Route ids contain a space, e.g. "MTA NYCT_B65.json" is requested as
                // "MTA%20NYCT_B65.json". The encoded form is also what StopListActivity later
                // receives as Uri.
                uriMTNYCT = uriMTNYCT.replace(" ", "%20");
                str = HttpProcess.postDataOnServer(uriMTNYCT);
            } catch (IOException e) {
                e.printStackTrace();
                str = "-1";
            }
            Logger.errorLog("@Response download :: " + str);
            return str;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Same guard as in GetStopCodeUrl: once the fragment is detached, nothing further
            // runs, including the fallback and the dismiss.
            if (!isAdded()) {
                return;
            }
            if (response.equals("-1") || response == "" || response.trim().length() <= 0) {
                // On failure the dialog stays open and the second prefix is tried. The new URI is
                // built from the fragment's current searchString, not from this task's URI.
                String uri = STOPS_FOR_ROUTE_URI + "MTABC_" + searchString + ".json?key=" + API_KEY + "&includePolylines=false&version=2";
                new GetStopForuriMTABC(uri).execute("");
                return;
            }
            // A null or empty parse result opens nothing, but the dialog is still dismissed below.
            stopsForRoutesModels = JsonParser.readStopRouteData(response);
            if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                // Every pass reads element 0, so the names passed on come from the first record
                // however many are parsed.
                for (int i = 0; i < stopsForRoutesModels.size(); i++) {
                    Description = stopsForRoutesModels.get(0).getDescription();
                    Id = stopsForRoutesModels.get(0).getId();
                    LongName = stopsForRoutesModels.get(0).getLongName();
                    ShortName = stopsForRoutesModels.get(0).getShortName();
                }
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent i = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("Uri", uriMTNYCT);
                    i.putExtra("Description", Description);
                    i.putExtra("Id", Id);
                    i.putExtra("LongName", LongName);
                    i.putExtra("ShortName", ShortName);
                    // CLEAR_TOP works as in GetStopCodeUrl: an existing StopListActivity in the
                    // task has the activities above it closed.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
            PDialog.dismiss();
        }
    }

    /**
     * Second step of the chain, using the second route prefix. It opens no dialog of its own and
     * relies on the PDialog shown by GetStopForuriMTANYCT. On failure it hands the fragment's
     * searchString to GetStopCodeUrl as a stop code; otherwise it behaves like
     * GetStopForuriMTANYCT.
     */
    public class GetStopForuriMTABC extends AsyncTask<String, Integer, String> {
        String uriMTABC;

        public GetStopForuriMTABC(String uriMTABC) {
            this.uriMTABC = uriMTABC;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String str = null;
            try {
                uriMTABC = uriMTABC.replace(" ", "%20");
                str = HttpProcess.postDataOnServer(uriMTABC);
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException becomes the "-1" marker, which sends the chain on to the stop
                // lookup.
                str = "-1";
            }
            Logger.errorLog("@Response download :: " + str);
            return str;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (!isAdded()) {
                return;
            }
            // A failed route lookup is retried as a stop code, so a code the database did not
            // classify can still reach StopMonitoringActivity.
            if (response.equals("-1") || response == "" || response.trim().length() <= 0) {
                String uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key="
                        + API_KEY + "&MonitoringRef=" + searchString;
                new GetStopCodeUrl(uri, searchString).execute("");
                return;
            }
            stopsForRoutesModels = JsonParser.readStopRouteData(response);
            if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
                for (int i = 0; i < stopsForRoutesModels.size(); i++) {
                    // As in the first route task, each pass reads element 0, so only the first
                    // record's names are used.
                    Description = stopsForRoutesModels.get(0).getDescription();
                    Id = stopsForRoutesModels.get(0).getId();
                    LongName = stopsForRoutesModels.get(0).getLongName();
                    ShortName = stopsForRoutesModels.get(0).getShortName();
                }
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    Intent i = new Intent(getActivity().getBaseContext(), StopListActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("Uri", uriMTABC);
                    i.putExtra("Description", Description);
                    i.putExtra("Id", Id);
                    i.putExtra("LongName", LongName);
                    i.putExtra("ShortName", ShortName);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
            // Closes the dialog that GetStopForuriMTANYCT opened, since this task is only started
            // from there.
            PDialog.dismiss();
        }
    }

}
