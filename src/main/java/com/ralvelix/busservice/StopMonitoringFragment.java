/*
 * Shows live bus arrivals and service alerts for one stop, and lets the user search for another
 * stop or a route. On creation it reads the stop code from the hosting activity's intent and
 * fetches stop-monitoring JSON in a background task. The arrivals are drawn as rows grouped by
 * line under title rows, with minutes counted from the response timestamp; the refresh bar repeats
 * the fetch and follows the scroll offset. A search sends the typed or picked text, by its local
 * lookup type, to a route request or a stop-code request. A route request that gets no answer
 * falls back to a second route prefix and then to a stop-code request; a hit opens the stop list
 * or a new stop screen. Parsed strings and the time helpers share fragment fields, so the response
 * time and the arrival and departure strings must be set before ForMinutes or ForTime runs.
 */
package com.ralvelix.busservice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creadigol.adapter.AutocompleteCustomArrayAdapter;
import com.creadigol.adapter.CustomStopAlertAdapter;
import com.creadigol.adapter.SaveRouteAdapter;
import com.creadigol.database.DataBase;
import com.creadigol.database.DataBaseHelper;
import com.creadigol.logger.Logger;
import com.creadigol.model.SavedRouteModel;
import com.creadigol.model.SearchObject;
import com.creadigol.model.StopMonitoringModel;
import com.creadigol.model.StopsForRoutesModel;
import com.creadigol.network.HttpProcess;
import com.creadigol.network.JsonParser;
import com.creadigol.util.Common;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives scroll offsets from the ObservableScrollView through the Callbacks interface; its own
 * onClick is empty, so each clickable view gets its own listener in onCreateView.
 */
public class StopMonitoringFragment extends Fragment implements View.OnClickListener, ObservableScrollView.Callbacks {


    private LinearLayout refresh;
    private TextView time;
    private ListView saveRouteList;
    LinearLayout llMilesAway;
    TextView route, alert, stopName;
    /**
     * Arrivals parsed from the latest stop-monitoring response; replaced on each load and sorted
     * by line before any rows are drawn.
     */
    ArrayList<StopMonitoringModel> stopMonitoringModels;
    /**
     * Routes parsed by the route-search tasks; only the first entry's fields are passed on to the
     * stop list screen.
     */
    ArrayList<StopsForRoutesModel> stopsForRoutesModels;
    private SavedRouteModel saveRoutesName;
    private ArrayList<SavedRouteModel> saveRoutesNameModels;
    ListView listAlert;
    LinearLayout llAlert;
    /**
     * Static, so one reference is shared by every instance of the fragment; onResume points it
     * back at the visible fragment's own box.
     */
    public static CustomAutoCompleteView searchBox;

    public static final String ARG_CATEGORY = "category";

    ImageView iv;
    Animation rotation;
    double lat, lng;
    public LocationManager mLocationManager;
    private Location mLastLocation;
    private Location location;
    private ObservableScrollView mObservableScrollView;
    private View mPlaceholderView;
    public static ArrayAdapter<SearchObject> myAdapter;

    /**
     * Stores the category under ARG_CATEGORY in the fragment arguments; onCreateView takes its
     * stop code from the activity's intent, not from these arguments.
     */
    public static StopMonitoringFragment newInstance(
            String categoryname) {
        Log.e("categoryname in category fragment =", categoryname);
        StopMonitoringFragment fragment = new StopMonitoringFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, categoryname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_stop_monitoring, container,
                false);
        llMilesAway = (LinearLayout) view.findViewById(R.id.ll_listMilesAway);
        llAlert = (LinearLayout) view.findViewById(R.id.ll_alert);
        iv = (ImageView) view.findViewById(R.id.refresh_icon);
        route = (TextView) view.findViewById(R.id.tv_route);
        listAlert = (ListView) view.findViewById(R.id.listAlert);
        alert = (TextView) view.findViewById(R.id.tv_alert);
        stopName = (TextView) view.findViewById(R.id.StopName);
        // The alert block starts hidden and is shown only when readStopAlertData finds at least
        // one situation element.
        llAlert.setVisibility(View.GONE);

        // The hosting activity must start this screen with extras holding Code, or getExtras() is
        // null and this line throws; a missing ShortName is read as null, which the empty-result
        // message handles by falling back to code.
        code = getActivity().getIntent().getExtras().getString("Code");
        // The stop code becomes the MonitoringRef parameter; this same URL is reused by every
        // later refresh.
        stopUri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + code;
        ShortName = getActivity().getIntent().getExtras().getString("ShortName");
        // The first load blocks the screen with a progress dialog; later loads go through
        // GetStopMonitoringdataRefresh, which only changes the refresh label.
        GetStopMonitoringdata asyncTask = new GetStopMonitoringdata(stopUri);
        asyncTask.execute("");
        // Stamps the label with the creation time; each finished refresh rewrites it with its own
        // completion time.
        final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
        String current_Time = sdf.format(new Date());

        mObservableScrollView = (ObservableScrollView) view.findViewById(R.id.ScrollView);
        mObservableScrollView.setCallbacks(this);
        refresh = (LinearLayout) view.findViewById(R.id.refresh);
        time = (TextView) view.findViewById(R.id.tv_refresh_time);
        time.setText("REFRESH (UPDATED " + current_Time + ")");
        mPlaceholderView = view.findViewById(R.id.placeholder);
        // Once the scroll view is laid out, position the refresh bar
        // for the current scroll offset.
        mObservableScrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                onScrollChanged(mObservableScrollView.getScrollY());
                            }
                        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap starts a fresh task on the same stopUri, and each completion clears
                // and rebuilds the arrival rows.
                GetStopMonitoringdataRefresh asyncTask = new GetStopMonitoringdataRefresh(stopUri);
                asyncTask.execute("");
            }
        });


        searchBox = (CustomAutoCompleteView) view.findViewById(R.id.search);

        mdatabase = new DataBaseHelper(getActivity());

        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // the row's first child holds the text and the search id as tag
                RelativeLayout layout = (RelativeLayout) view;
                TextView txt_desc = (TextView) layout.getChildAt(0);
                // setText fires the text-changed listener below, which empties strSearchDataId, so
                // the id has to be stored after this call and not before it.
                searchBox.setText(txt_desc.getText().toString());
                // Until the text changes, performSearch uses this id instead of the text in the box.
                strSearchDataId = txt_desc.getTag().toString();
                Log.e("", "strSearchDataId " + strSearchDataId);
            }
        });

        // Handles only the keyboard search action, and only by showing a toast; the actual search
        // runs from the search icon.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Toast.makeText(getActivity(), "Set OnEditor Action Editor Listener", Toast.LENGTH_SHORT).show();
                    handled = true;
                }
                return handled;
            }
        });
        searchBox.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getActivity(), "stopMonitoring") {
            @Override
            public void onTextChanged(CharSequence userInput, int start, int before, int count) {
                // text typed after a pick is searched as typed
                strSearchDataId = "";
                super.onTextChanged(userInput, start, before, count);
            }
        });

        // Starts with an empty array so the box already has an adapter before any text is typed.
        SearchObject[] objs = new SearchObject[0];
        myAdapter = new AutocompleteCustomArrayAdapter(getActivity(), R.layout.list_view_row, objs);
        searchBox.setAdapter(myAdapter);
        searchBox.setTypeface(null, Typeface.BOLD);

        ImageView btn_search = (ImageView) view.findViewById(R.id.searchImage);
        // Prefilling the box with the current stop code also fires the text listener, so
        // strSearchDataId starts out empty.
        searchBox.setText(code);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked here and again inside performSearch; both checks show the
                // same toast when offline.
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    performSearch();
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // back in front: the search and its suggestions use this screen's own box again
        searchBox = (CustomAutoCompleteView) getView().findViewById(R.id.search);
    }


    /**
     * Same request and rendering as GetStopMonitoringdata, but progress is shown in the refresh
     * label instead of a dialog, and the update time is rewritten when the task finishes.
     */
    public class GetStopMonitoringdataRefresh extends AsyncTask<String, Integer, String> {
        String uri = "";

        public GetStopMonitoringdataRefresh(String uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            time.setText("REFRESH (LOADING...)");
        }

        @Override
        protected String doInBackground(String... params) {
            // The value -1 marks a failed request: when the IOException is thrown it is returned
            // unchanged, and onPostExecute tests for it to choose the error message.
            String resultstr = "-1";
            try {
                uri = uri.replace(" ", "%20");
                resultstr = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.errorLog("result :: " + resultstr);
            return resultstr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Parsing comes first, then readStopAlertData sets strResTime, which the minute counts
            // in addViewInList subtract from.
            stopMonitoringModels = JsonParser.readStopMoniteringData(result);
            readStopAlertData(result);

            if (stopMonitoringModels != null && stopMonitoringModels.size() > 0) {

                Logger.errorLog("stopMonitoringModels.size() :: " + stopMonitoringModels.size());
                // Sorting by ShortNameComparator brings the arrivals of one line together, and the
                // title check below depends on that order.
                Collections.sort(stopMonitoringModels, StopMonitoringModel.ShortNameComparator);
                llMilesAway.removeAllViews();
                // Each trimmed line name is compared with the last one seen. Example: sorted lines
                // A, A, B give title A, row, row, title B, row.
                String previousname = "";
                for (int i = 0; i < stopMonitoringModels.size(); i++) {
                    // These fields keep the last arrival's values after the loop, so stopName
                    // shows the stop point name of the final entry.
                    StopName = stopMonitoringModels.get(i).getStopPointName();
                    destinationName = stopMonitoringModels.get(i).getDestinationName();
                    publishedLineName = stopMonitoringModels.get(i).getPublishedLineName();
                    present = stopMonitoringModels.get(i).getPresentableDistance();

                    Logger.errorLog("equals :: " + publishedLineName.trim() + " :: " + previousname.trim());
                    if (!publishedLineName.trim().equals(previousname.trim())) {
                        Logger.errorLog("equals ::  :: In title is true");
                        previousname = publishedLineName.trim();
                        addViewInList(stopMonitoringModels.get(i), true);
                    }
                    addViewInList(stopMonitoringModels.get(i), false);
                }
                route.setText("Buses en-route:");
                stopName.setText(StopName);
            } else if (result.equals("-1")) {
                route.setText("Bad response form server. Please try again.");
            } else {
                if (ShortName != null) {
                    route.setText("No scheduled service at this time for: " + ShortName);
                } else {
                    route.setText("No scheduled service at this time for: " + code);
                }
            }
            // clearAnimation stops any rotation still running on the refresh icon; invalidate
            // redraws it at rest.
            iv.clearAnimation();        // stop animation
            iv.invalidate();
            final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
            String current_Time = sdf.format(new Date());
            time.setText("REFRESH (UPDATED " + current_Time + ")");
        }
    }


    public class GetStopMonitoringdata extends AsyncTask<String, Integer, String> {
        String uri = "";
        /**
         * This task's own dialog; it hides the fragment-level PDialog field that the search tasks
         * share.
         */
        ProgressDialog PDialog;

        public GetStopMonitoringdata(String uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String resultstr = "-1";
            try {
                uri = uri.replace(" ", "%20");
                resultstr = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.errorLog("result :: " + resultstr);
            return resultstr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            stopMonitoringModels = JsonParser.readStopMoniteringData(result);
            readStopAlertData(result);

            if (stopMonitoringModels != null && stopMonitoringModels.size() > 0) {

                Logger.errorLog("stopMonitoringModels.size() :: " + stopMonitoringModels.size());
                Collections.sort(stopMonitoringModels, StopMonitoringModel.ShortNameComparator);
                llMilesAway.removeAllViews();
                String previousname = "";
                for (int i = 0; i < stopMonitoringModels.size(); i++) {
                    StopName = stopMonitoringModels.get(i).getStopPointName();
                    destinationName = stopMonitoringModels.get(i).getDestinationName();
                    publishedLineName = stopMonitoringModels.get(i).getPublishedLineName();
                    present = stopMonitoringModels.get(i).getPresentableDistance();

                    Logger.errorLog("equals :: " + publishedLineName.trim() + " :: " + previousname.trim());
                    if (!publishedLineName.trim().equals(previousname.trim())) {
                        Logger.errorLog("equals ::  :: In title is true");
                        previousname = publishedLineName.trim();
                        addViewInList(stopMonitoringModels.get(i), true);
                    }
                    addViewInList(stopMonitoringModels.get(i), false);
                }
                route.setText("Buses en-route:");
                stopName.setText(StopName);
            } else if (result.equals("-1")) {
                route.setText("Bad response form server. Please try again.");
            } else {
                if (ShortName != null) {
                    route.setText("No scheduled service at this time for: " + ShortName);
                } else {
                    route.setText("No scheduled service at this time for: " + code);
                }
            }
            // Dismissed once every branch above has run, so the first-load dialog closes on
            // success, on failure and on an empty stop.
            PDialog.dismiss();


        }
    }


    /**
     * Returns true when the response has the Siri, ServiceDelivery, StopMonitoringDelivery[0],
     * MonitoredStopVisit path; any missing key or non-JSON text throws inside the try and gives
     * false.
     */
    public boolean readStopCodeData(String result) {
        boolean isstationCode = false;
        try {
            JSONObject object = new JSONObject(result);
            JSONArray jsonArray1 = object.getJSONObject("Siri").getJSONObject("ServiceDelivery").getJSONArray("StopMonitoringDelivery").getJSONObject(0).getJSONArray("MonitoredStopVisit");
            // Reached only when every key on the path exists; the visit array is not inspected, so
            // an empty one still counts as a valid stop.
            isstationCode = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isstationCode;
    }


    /**
     * Reads the response timestamp and any situation elements from the same JSON used for
     * arrivals; the alerts go to listAlert, separate from the arrival rows.
     */
    public void readStopAlertData(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONObject jsonObj1 = jsonObj.getJSONObject("Siri").getJSONObject("ServiceDelivery");
            // Read before the alert lookup, so the response time used by ForMinutes is kept even
            // when the alert array is missing and getJSONArray throws.
            strResTime = jsonObj1.getString("ResponseTimestamp");
            JSONArray jsonArray = jsonObj1.getJSONArray("SituationExchangeDelivery");
            if (jsonArray != null && jsonArray.length() > 0) {

                JSONArray Situations = jsonArray.getJSONObject(0).getJSONObject("Situations").getJSONArray("PtSituationElement");
                // The alerts are kept apart from the arrivals in stopMonitoringModels.
                ArrayList<StopMonitoringModel> stopAlertModels = new ArrayList<StopMonitoringModel>();
                for (int j = 0; j < Situations.length(); j++) {

                    JSONObject PtSituationElementObj = Situations.getJSONObject(j);
                    stopAlertModels.add(new StopMonitoringModel(PtSituationElementObj));
                    // Shown only once a situation element exists; an empty element array leaves
                    // the block's visibility as it was.
                    llAlert.setVisibility(View.VISIBLE);
                }
                CustomStopAlertAdapter alertAdapter = new CustomStopAlertAdapter(getActivity().getBaseContext(), stopAlertModels);
                listAlert.setAdapter(alertAdapter);

            } else {
                llAlert.setVisibility(View.GONE);
                alert.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates either a title row or an arrival row and appends it to llMilesAway. An arrival
     * row's text depends on the progress rate and status, and may need the minutes from ForMinutes
     * or the departure clock time from ForTime.
     */
    public void addViewInList(StopMonitoringModel model, boolean isTitle) {
        try {
            View view = null;
            if (isTitle) {
                // Title rows carry the line name and destination of the first arrival in each
                // sorted group.
                view = getActivity().getLayoutInflater().inflate(R.layout.item_title_one_stop, llMilesAway, false);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_stop_title);
                tv_title.setText(model.getPublishedLineName() + " " + model.getDestinationName());

            } else {
                Log.e("ISTITLE", " " + isTitle);
                view = getActivity().getLayoutInflater().inflate(R.layout.item_list_one_stop, llMilesAway, false);

                TextView distance = (TextView) view.findViewById(R.id.tv_milesAway);

                // These shared fields are the inputs that ForMinutes and ForTime read, so they
                // must be set before either helper is called.
                ExpectedArrivalTime = model.getExpectedArrivalTime();
                OriginAimedDepartureTime = model.getOriginAimedDepartureTime();

                Log.e("ResponseTime", " " + strResTime);
                Log.e("DepartureTime", " " + model.getOriginAimedDepartureTime());
                Log.e("PresentableDistance", " " + model.getPresentableDistance());
                Log.e("ProgressRate", " " + model.getProgressRate());
                Log.e("ProgressStatus", " " + model.getProgressStatus());
                Log.e("ExpectedArrivalTime", " " + model.getExpectedArrivalTime());

                // The blocks below run in turn and later ones overwrite earlier text. Example:
                // normalProgress with prevTrip first gets the minutes text, then the layover text
                // replaces it.
                if (model.getProgressRate().equalsIgnoreCase("normalProgress")) {
                    if (!ExpectedArrivalTime.equals("")) {
                        ForMinutes();
                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, " + "</b>" + model.getPresentableDistance().trim()));
                    } else {
                        distance.setText(model.getPresentableDistance().trim());

                    }
                }
                if (model.getProgressRate().equalsIgnoreCase("normalProgress") && model.getProgressStatus().equalsIgnoreCase("prevTrip")) {
                    if (!OriginAimedDepartureTime.equals("")) {
                        ForTime();
                        distance.setText(model.getPresentableDistance().trim() + " (+scheduled layover, departing the terminal at " + strDate + ")");
                    } else if (OriginAimedDepartureTime.equals("")) {
                        distance.setText(model.getPresentableDistance().trim() + " (+scheduled layover at terminal)");
                    }
                }
                // At a terminal layover each pairing of empty and present arrival and departure
                // times gets its own text; the minutes come from ForMinutes and the clock time
                // from ForTime.
                if (model.getProgressRate().equalsIgnoreCase("noProgress") && model.getProgressStatus().equalsIgnoreCase("layover")) {
                    if (!ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals("")) {
                        ForMinutes();
                        ForTime();
                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, " + "</b>" + model.getPresentableDistance().trim() + " (at the terminal, expected to depart at " + strDate + ")"));
                    } else if (ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals("")) {
                        ForTime();
                        distance.setText(model.getPresentableDistance().trim() + " (at the terminal, expected to depart at " + strDate + ")");
                    } else if (!ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals("")) {
                        ForMinutes();
                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, " + "</b>" + model.getPresentableDistance().trim()));
                    } else if (ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals("")) {
                        distance.setText(model.getPresentableDistance().trim());
                    }
                }

                // Same four cases as the layover block, worded as a scheduled departure; any other
                // rate and status pair keeps the text the row was inflated with.
                if (model.getProgressRate().equalsIgnoreCase("noProgress") && model.getProgressStatus().equalsIgnoreCase("layover,prevTrip")) {
                    if (!ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals("")) {
                        ForMinutes();
                        ForTime();
                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, " + "</b>" + model.getPresentableDistance().trim() + " (at terminal, scheduled to depart at " + strDate + ")"));
                    } else if (ExpectedArrivalTime.equals("") && !OriginAimedDepartureTime.equals("")) {
                        ForTime();
                        distance.setText(model.getPresentableDistance().trim() + " (at terminal, scheduled to depart at " + strDate + ")");
                    } else if (!ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals("")) {
                        ForMinutes();
                        distance.setText(Html.fromHtml("<b>" + diffmin + " minutes, " + "</b>" + model.getPresentableDistance().trim()));
                    } else if (ExpectedArrivalTime.equals("") && OriginAimedDepartureTime.equals("")) {
                        distance.setText(model.getPresentableDistance().trim());

                    }
                }
            }

            // Any exception above skips this addView, so a row whose fields throw is left out
            // rather than shown half filled.
            llMilesAway.addView(view);
        } catch (Exception e) {
        }
    }

    TextView txt_network, txt_stopCode, txt_stopName;

    /**
     * Checks that the searched text is a real stop code by requesting its stop-monitoring data,
     * then opens a new stop screen for it.
     */
    public class GetStopCodeUrl extends AsyncTask<String, Integer, String> {
        String uri = "", searchString;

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
            String resultstr = "-1";
            try {
                uri = uri.replace(" ", "%20");
                resultstr = HttpProcess.postDataOnServer(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.errorLog("@Response download :: " + resultstr);
            return resultstr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The answer is dropped when the screen was closed while the request ran.
            if (!isAdded()) {
                return;
            }
            // A -1 or blank body ends the search here, closing the dialog if there is one.
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

                boolean isstationCode = readStopCodeData(result);

                // A response without the visit path means the text was not a stop code, and the
                // search ends without a message.
                if (!isstationCode) {
                    if (PDialog != null) {
                        PDialog.dismiss();
                    }
                    return;
                }
                if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
                    // CLEAR_TOP brings an existing StopMonitoringActivity forward and removes the
                    // screens above it, while the no-animation flag and both
                    // overridePendingTransition(0, 0) calls suppress the transition.
                    Intent i = new Intent(getActivity().getBaseContext(), StopMonitoringActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("StopUri", uri);
                    i.putExtra("Code", searchString);

                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                }

                // Only GetStopForuriMTANYCT shows the fragment dialog, so on the direct stop-code
                // path it may be null; the try absorbs that case.
                try {
                    PDialog.dismiss();
                } catch (Exception e) {
                }
            } else {
                if (PDialog != null) {
                    PDialog.dismiss();
                }

            }
        }
    }

    /**
     * Second route request of a search, run only after the first route request came back empty or
     * failed; a hit opens the stop list, and an empty answer falls through to a stop-code request.
     */
    public class GetStopForuriMTABC extends AsyncTask<String, Integer, String> {
        String uriMTABC = "";

        public GetStopForuriMTABC(String uriMTABC) {
            this.uriMTABC = uriMTABC;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String resultstr = "-1";
            try {
                uriMTABC = uriMTABC.replace(" ", "%20");
                resultstr = HttpProcess.postDataOnServer(uriMTABC);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.errorLog("@Response download :: " + resultstr);
            return resultstr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return;
            }
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

                // Only the first route's fields end up forwarded to StopListActivity, together
                // with the URI that found it.
                stopsForRoutesModels = JsonParser.readStopRouteData(result);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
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
                // Closes the dialog shown by GetStopForuriMTANYCT, which is what starts this
                // request in the shown code.
                PDialog.dismiss();

            } else {
               // searchString is the fragment field set by the search that started the chain, so
               // the final stop-code request uses that same text.
               String Uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + searchString;
               GetStopCodeUrl asyncTask = new GetStopCodeUrl(Uri, searchString);
                asyncTask.execute("");

            }
        }
    }


    /**
     * First route request of a search and the only one that shows the fragment-level PDialog; the
     * later requests in the chain dismiss it.
     */
    public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {
        String uriMTNYCT = "";

        public GetStopForuriMTANYCT(String uriMTNYCT) {
            this.uriMTNYCT = uriMTNYCT;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
            PDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String resultstr = "-1";
            try {
                // The route URLs built in performNotRecogniseSearch contain a space in their
                // prefix, which is sent as %20.
                uriMTNYCT = uriMTNYCT.replace(" ", "%20");
                resultstr = HttpProcess.postDataOnServer(uriMTNYCT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.errorLog("@Response download :: " + resultstr);
            return resultstr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return;
            }
            // A non-empty response opens the stop list when a route was parsed; otherwise the
            // search ends with only the dialog dismissed.
            if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

                stopsForRoutesModels = JsonParser.readStopRouteData(result);
                if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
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
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().overridePendingTransition(0, 0);
                        startActivity(i);
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
                    }
                }
                PDialog.dismiss();

            } else {
                // An empty or failed answer retries the same code under the MTABC_ prefix.
                String newUrISearch = "http://bustime.mta.info/api/where/stops-for-route/MTABC_" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                GetStopForuriMTABC asyncTask = new GetStopForuriMTABC(newUrISearch);
                asyncTask.execute("");

            }
        }
    }


    @Override
    public void onClick(View view) {
    }


    /**
     * Keeps the refresh bar at its placeholder until the content scrolls past it, then pins it to
     * the top of the visible area. Example: placeholder top 120 and scrollY 0 give 120; scrollY
     * 300 gives 300.
     */
    @Override
    public void onScrollChanged(int scrollY) {
        try {

            // Scroll refresh along with the other content
            float translationY = Math.max(
                    mPlaceholderView.getTop(),
                    scrollY);
            if (translationY > 0)
                refresh.setTranslationY(translationY);
            else
                refresh.setTranslationY(scrollY);


        } catch (Exception e) {
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent() {
    }

    private DataBase db;
    private Cursor c;

    /**
     * Shows a dialog listing the rows of the saved-route table, or a toast when the table is
     * empty; the database is opened and closed within this call.
     */
    public void showMyRoutes(Context context) {
        db = new DataBase(context);
        db.open();

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_route_name);
        dialog.show();

        saveRoutesNameModels = new ArrayList<SavedRouteModel>();
        // Column order used below: 0 serial number, 1 route name, 2 long name, 3 description, 4
        // URI, 5 short name, 6 id.
        c = db.fetchAllAlerts("tbl_saveRoute", 1);

        if (c != null && c.getCount() > 0) {

            if (c.moveToFirst()) {
                do {

                    String routeName = c.getString(1);
                    saveShortName = c.getString(5);
                    saveSr_no = c.getString(0);
                    saveLongName = c.getString(2);
                    saveDescription = c.getString(3);
                    saveUri = c.getString(4);
                    saveId = c.getString(6);

                    Log.i("Route Name ::", routeName);
                    Log.i("Id ::", saveSr_no);
                    Log.i("shortname :: ", saveShortName);

                    saveRoutesName = new SavedRouteModel();

                    saveRoutesName.setSaveRouteName(routeName);
                    saveRoutesName.setSr_no(saveSr_no);
                    saveRoutesName.setDescription(saveDescription);
                    saveRoutesName.setLongName(saveLongName);
                    saveRoutesName.setShortName(saveShortName);
                    saveRoutesName.setUri(saveUri);
                    saveRoutesName.setId(saveId);

                    saveRoutesNameModels.add(saveRoutesName);
                    // The adapter is rebuilt after each row, so the one set after the last row
                    // holds the full list.
                    if (saveRoutesNameModels != null && saveRoutesNameModels.size() > 0) {
                        SaveRouteAdapter adapter = new SaveRouteAdapter(context, saveRoutesNameModels);
                        saveRouteList = (ListView) dialog.findViewById(R.id.list_routeName);
                        saveRouteList.setAdapter(adapter);
                    }
                } while (c.moveToNext());
            }
        } else {
            // An empty table closes the dialog straight away and tells the user instead.
            dialog.dismiss();
            Toast.makeText(context, "Your Route Saved list is Empty", Toast.LENGTH_LONG).show();
        }

        // The models hold String copies of the columns, so the cursor and database can close while
        // the dialog stays on screen.
        if (c != null) {
            c.close();
        }
        db.close();

    }

    /**
     * code is the stop on screen and stopUri its monitoring URL, reused by every refresh.
     */
    String code, stopUri;
    /**
     * Text of the current search; the fallback tasks read it to build their next URL.
     */
    String searchString;
    /**
     * Scratch values shared by the render loop, addViewInList and the time helpers; only strDate
     * is initialised, so the others start null.
     */
    String Description, Id, LongName, ShortName, StopName, destinationName, publishedLineName, present, ExpectedArrivalTime, OriginAimedDepartureTime, strDate = "";
    ProgressDialog PDialog;
    /**
     * Id of the picked suggestion, or empty when the box text should be searched as typed.
     */
    String strSearchDataId = "";
    public final String TAG = "StopMonitoringFragment";
    DataBaseHelper mdatabase;
    /**
     * ResponseTimestamp of the latest response, set by readStopAlertData and read by ForMinutes as
     * its reference time.
     */
    String strResTime;
    /**
     * Set by ForTime from the departure: zero-padded 24-hour hour and minute, plus an AM or PM
     * marker.
     */
    String HOUR, MINUTE, am_pm;
    /**
     * Whole minutes between the expected arrival and the response time, written by ForMinutes and
     * shown in bold.
     */
    int diffmin;

    /**
     * Picks the query from the local lookup type of the search text: 1 goes to the route request,
     * 2 to the stop-code request, and anything else to performNotRecogniseSearch. A picked
     * suggestion's id is looked up instead of its label.
     */
    public void performSearch() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
            DataBaseHelper databaseHelper = new DataBaseHelper(getActivity().getBaseContext());

            if (strSearchDataId != null && strSearchDataId.trim().length() > 0) {
                // A picked suggestion's id takes priority over its text until the text changes.
                searchString = strSearchDataId;
            } else {
                searchString = searchBox.getText().toString();
            }

            Log.e("performSearch", searchString + " :: " + strSearchDataId);

            if (searchString != null && !searchString.isEmpty()) {
                if (databaseHelper.getSearchType(searchString).equalsIgnoreCase("1")) {

                    String newUrISearch = "http://bustime.mta.info/api/where/stops-for-route/" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                    Log.e(TAG, "Url in search route >> " + newUrISearch);
                    GetStopForuriMTANYCT asyncTask = new GetStopForuriMTANYCT(newUrISearch);
                    asyncTask.execute("");
                } else if (databaseHelper.getSearchType(searchString).equalsIgnoreCase("2")) {
                    String Uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef=" + searchString;
                    Log.e(TAG, "Url in search stop >> " + Uri);
                    GetStopCodeUrl asyncTask = new GetStopCodeUrl(Uri, searchString);
                    asyncTask.execute("");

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
     * Treats the box text as a route code: a known display name is mapped to its code, otherwise
     * the text itself is used, and the first route request of the fallback chain is started.
     */
    public void performNotRecogniseSearch() {
        searchBox.clearFocus();
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
            searchString = searchBox.getText().toString();
            if (searchString != null && !searchString.isEmpty()) {
                // Display names and codes are paired by equal index in Common.namelist and
                // Common.codelist.
                if (Common.namelist.contains(searchString)) {
                    int Index = Common.namelist.indexOf(searchString);
                    searchString = Common.codelist.get(Index).toUpperCase(Locale.getDefault()).trim();

                    String newUrISearch = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                    GetStopForuriMTANYCT asyncTask = new GetStopForuriMTANYCT(newUrISearch);
                    asyncTask.execute("");

                } else {
                    // An unknown name is searched as typed, upper-cased and trimmed.
                    searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();
                    if (searchString != null && searchString.length() > 0) {
                        // Example: x1-sbs becomes X1-SBS, is split at the first hyphen and becomes
                        // X1+.
                        if (searchString.contains("-SBS")) {
                            searchString = searchString.split("-")[0] + "+";
                        }

                        String newUrISearch = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_" + searchString + ".json?key=YOUR_API_KEY&includePolylines=false&version=2";
                        GetStopForuriMTANYCT asyncTask = new GetStopForuriMTANYCT(newUrISearch);
                        asyncTask.execute("");
                    }
                }
            } else {
                Toast.makeText(getActivity().getBaseContext(), "Please enter place to serach", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sets diffmin to the whole minutes between ExpectedArrivalTime and strResTime. Example:
     * arrival 10:15:30.000 and response 10:07:00.000 differ by 510000 ms, giving 8.
     */
    private void ForMinutes() {
        String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputPattern);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        Date date1 = null;
        Date date2 = null;

        try {
            // DateFormat.parse reads only as far as the pattern goes, so any text after the
            // milliseconds, such as an offset, is ignored and the zone set above is applied
            // instead.
            date1 = simpleDateFormat.parse(ExpectedArrivalTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            date2 = simpleDateFormat.parse(strResTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("DAte1", date1 + "");
        Log.e("DAte2", date2 + "");
        Log.e("DAte1", date1.getTime() + "");
        Log.e("DAte2", date2.getTime() + "");

        // The difference is taken in absolute terms, so an arrival time already past still gives a
        // positive count.
        long difference = date1.getTime() - date2.getTime();
        if (difference < 0) {
            difference = date2.getTime() - date1.getTime();
        }
        // Integer division drops the leftover seconds: 8 min 30 s gives 8.
        diffmin = (int) (difference / (60 * 1000));
        Log.e("diff", "" + diffmin);
    }


    /**
     * Turns OriginAimedDepartureTime, read in the parser's fixed zone, into strDate on the device
     * clock, and fills HOUR, MINUTE and am_pm from the same instant.
     */
    private void ForTime() {
        String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        inputFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));

        Date date = null;
        try {
            date = inputFormat.parse(OriginAimedDepartureTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("Date a ", inputFormat.format(date));

        SimpleDateFormat outputFormat = new SimpleDateFormat(inputPattern);
        // Formatting in the device zone and parsing back in that same zone returns the same
        // instant, so the outputs below reflect the device's zone.
        outputFormat.setTimeZone(TimeZone.getDefault());
        String output = outputFormat.format(date);
        date = null;
        try {
            date = outputFormat.parse(output);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.e("Final Date", "" + date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // 12-hour clock text used in the row, for example 02:05 PM for 14:05 device time.
        SimpleDateFormat formatter4 = new SimpleDateFormat("hh:mm a");
        strDate = formatter4.format(date);
        Log.e("", "strDate >> " + strDate);
        DecimalFormat decimalFormat = new DecimalFormat("00");

        HOUR = decimalFormat.format(cal.get(Calendar.HOUR_OF_DAY));
        MINUTE = decimalFormat.format(cal.get(Calendar.MINUTE));

        Log.e("hour + MINUTE", HOUR + MINUTE);
        Log.e("HOUR_OF_DAY", "" + cal.get(Calendar.HOUR_OF_DAY));
        Log.e("MINUTE", "" + cal.get(Calendar.MINUTE));
        Log.e("SECOND", "" + cal.get(Calendar.SECOND));

        // Hour 0 is AM and 12 is PM; 13 to 23 are PM and 1 to 11 are AM. Example: hour 14 gives
        // HOUR 14 and PM.
        if (cal.get(Calendar.HOUR_OF_DAY) > 12) {
            am_pm = "PM";
        } else {
            if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
                am_pm = "AM";
            } else {
                if (cal.get(Calendar.HOUR_OF_DAY) == 12) {
                    am_pm = "PM";
                } else {
                    am_pm = "AM";
                }
            }
        }
        Log.e("am_pm", am_pm);
    }

    /**
     * Columns of the current saved-route row, overwritten on each pass of the loop in
     * showMyRoutes.
     */
    private String saveUri, saveShortName, saveSr_no, saveLongName, saveDescription, saveId;
}
