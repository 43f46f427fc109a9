/*
 * Shows the stops of one route, split into its two directions, with the live distance of vehicles
 * near each stop and any service alerts, and lets the user search for another route or stop.
 * onCreateView reads the route from the activity's intent and starts GetStopForRoute, whose parsed
 * answer fills the per-direction maps and ordered id lists. GetDistance then adds vehicle
 * distances and alerts from a second request, and setList rebuilds the stop rows from that shared
 * state. PDialog is one progress dialog that several tasks show and dismiss in turn. A search
 * tries a route lookup, then a second route prefix, then a stop lookup, and on success opens
 * StopListActivity or StopMonitoringActivity.
 */
package com.ralvelix.busservice;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creadigol.adapter.AutocompleteCustomArrayAdapter;
import com.creadigol.adapter.CustomVehicleAlertAdapter;
import com.creadigol.adapter.SaveRouteAdapter;
import com.creadigol.database.DataBase;
import com.creadigol.database.DataBaseHelper;
import com.creadigol.logger.Logger;
import com.creadigol.model.SavedRouteModel;
import com.creadigol.model.SearchObject;
import com.creadigol.model.StopModel;
import com.creadigol.model.StopsForRoutesModel;
import com.creadigol.model.VehicleMonitoringModel;
import com.creadigol.network.HttpProcess;
import com.creadigol.network.JsonParser;
import com.creadigol.util.Common;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StopListFragment extends Fragment implements OnClickListener,
		ObservableScrollView.Callbacks  {

	private Button saveRoute, remind;
	private EditText RouteName;
	private LinearLayout llList, llAlert,refresh;
	private RelativeLayout linear2,linear3;
	private TextView tv_titleleft, tv_titleright, stop_right, stop_left, time,alert;
	private ListView listAlert, saveRouteList;
	private String Stop_right = "", Stop_left = "", LineRef = "", ShortName = "", LongName = "", Id = "",Description,Uri;
	/**
	 * Maps each stop id to its StopModel for one direction; genStopHash creates the models,
	 * readStopRouteData adds code and name, and readVehicleMoniteringData adds distances.
	 */
	private HashMap<String, StopModel> hashStopLeft, hashStopRight;
	private String titleRight, titleLeft;
    /**
     * Stop ids for each direction in response order; setList walks these lists rather than the
     * maps, so rows keep the server's order.
     */
    private ArrayList<String> Left_values, Right_values;
    /**
     * Tags set on the two direction title rows, so the header buttons can find those rows with
     * findViewWithTag and scroll to them.
     */
    String Tag_Stop_Right = "Stop_right", Tag_Stop_Left = "Stop_left";
	private ArrayList<StopsForRoutesModel> stopsForRoutesModels;
	private ArrayList<VehicleMonitoringModel> vehicleMonitoringModels;
	private ArrayList<SavedRouteModel> saveRoutesNameModels;
	private SavedRouteModel saveRoutesName;
	private DataBase db;
	private Cursor c;
	private Animation rotation;
	private ImageView iv;
	private String saveShortName,saveSr_no,saveLongName,saveDescription,saveUri,saveId;
	/**
	 * One dialog shared by the tasks; a task may dismiss a dialog another task opened, as
	 * GetDistance does for the one GetStopForRoute shows.
	 */
	private ProgressDialog PDialog;
	public static final String ARG_CATEGORY = "category";
	private String searchString;
	private Location mLastLocation;
	private Location location;
	double lat,lng;
	/**
	 * Tag id of the last picked suggestion; an empty value means the box text is searched as
	 * typed.
	 */
	String strSearchDataId = "";
	DataBaseHelper mdatabase;
	/**
	 * Static, so the box and its adapter are reachable without a fragment instance; onResume
	 * points it back at this screen's view.
	 */
	public static CustomAutoCompleteView searchBox;
	public static ArrayAdapter<SearchObject> myAdapter;
	public LocationManager mLocationManager;
	private ObservableScrollView mObservableScrollView;
	private View mPlaceholderView;
	
	public final String TAG = "StopListFragment";

	/**
	 * Returns a new instance of this fragment for the given category.
	 */
	public static StopListFragment newInstance(String category) {
		Log.e("categoryname in category fragment =", category);
		StopListFragment fragment = new StopListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_CATEGORY, category);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onStop() {
		super.onStop();
		db.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_stop_list, container, false);
		// db is built per view; showMyRoutes replaces it with one on the context it is given.
		db = new DataBase(getActivity().getBaseContext());

		llList = (LinearLayout) v.findViewById(R.id.ll_list);
		llAlert = (LinearLayout) v.findViewById(R.id.ll_alert);
		linear2 = (RelativeLayout) v.findViewById(R.id.linear2);
		linear3 = (RelativeLayout) v.findViewById(R.id.linear3);
		listAlert = (ListView) v.findViewById(R.id.listAlert);
		iv = (ImageView) v.findViewById(R.id.refresh_icon);
		stop_right = (TextView) v.findViewById(R.id.stop_right);
		stop_left = (TextView) v.findViewById(R.id.stop_left);
		alert = (TextView) v.findViewById(R.id.tv_alert);

		TextView  shortLongName = (TextView) v.findViewById(R.id.ShortLongName);
		TextView  viaDescription = (TextView) v.findViewById(R.id.viaDescription);

		// The activity's intent must carry these extras. getExtras() returning null would fail
		// here. The category argument from newInstance is not read in this method.
		LongName = getActivity().getIntent().getExtras().getString("LongName");
		ShortName = getActivity().getIntent().getExtras().getString("ShortName");
		Id = getActivity().getIntent().getExtras().getString("Id");
		Description = getActivity().getIntent().getExtras().getString("Description");
		Uri = getActivity().getIntent().getExtras().getString("Uri");

		// onPostExecute runs on the main thread after this method returns, so every view it
		// touches is already found by then.
		new GetStopForRoute(Uri).execute("");
		searchBox = (CustomAutoCompleteView) v.findViewById(R.id.search);
		mdatabase = new DataBaseHelper(getActivity());
		
		searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Each suggestion row is a RelativeLayout whose first child is a TextView holding
				// the text, with the id as its tag.
				RelativeLayout layout = (RelativeLayout) view;
				TextView childView = (TextView) layout.getChildAt(0);
				searchBox.setText(childView.getText().toString());
				// The id is stored after setText because setText fires onTextChanged below, which
				// clears strSearchDataId; the reverse order would lose the pick.
				strSearchDataId = childView.getTag().toString();
				Log.e("", "strSearchDataId " + strSearchDataId);

			}
		});

		// Handle the key submit on my search editText
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// The keyboard's search key only shows a toast and consumes the event; the search
				// itself runs from the search icon.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Toast.makeText(getActivity(), "Set OnEditor Action Editor Listener", Toast.LENGTH_SHORT).show(); 
					consumed = true;
				}
				return consumed;
			}
		});
		// Setting a custom TextChangedListener on my search editText
		searchBox.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getActivity(), "stopList") {
			@Override
			public void onTextChanged(CharSequence userInput, int start, int before, int count) {
				// text typed after a pick is searched as typed
				strSearchDataId = "";
				super.onTextChanged(userInput, start, before, count);
			}
		});

		SearchObject[] s = {};
		// The adapter starts with no suggestions.
		myAdapter = new AutocompleteCustomArrayAdapter(getActivity(), R.layout.list_view_row, s);

		searchBox.setAdapter(myAdapter);
		searchBox.setTypeface(null, Typeface.BOLD);
		ImageView searchImage = (ImageView) v.findViewById(R.id.searchImage);
		// Prefilling the box with the current short name also fires the text listener, which
		// clears any picked id.
		searchBox.setText(ShortName);
		searchImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked here and again inside performSearch.
				if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
					performSearch();
				} else {
					Toast.makeText(getActivity().getBaseContext(),"Unable to access server. Please check your Internet Connection.",Toast.LENGTH_LONG).show();
				}
			}
		});
		shortLongName.setText(ShortName+" "+LongName);
		viaDescription.setText(Description);

		mObservableScrollView = (ObservableScrollView) v.findViewById(R.id.ScrollView);
		mObservableScrollView.setCallbacks(this);
		refresh = (LinearLayout) v.findViewById(R.id.refresh);
		// 12-hour clock with AM/PM, for example 02:05:09 PM.
		String currentTime = new SimpleDateFormat("hh:mm:ss a").format(new Date());
		time = (TextView) v.findViewById(R.id.tv_refresh_time);
		time.setText("REFRESH (UPDATED " + currentTime + ")");
		mPlaceholderView = v.findViewById(R.id.placeholder);

		/* scroll change if View is out of My Layout */
		mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        // Runs on every layout pass, so the refresh bar is placed before any scroll and
		        // again whenever the stop list changes size.
		        onScrollChanged(mObservableScrollView.getScrollY());
		    }
		});
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
					// A refresh reuses the same route Uri: it reparses the stop groups and then
					// runs GetDistance like the first load.
					new GetStopForRouteRefresh(Uri).execute("");
				} else {
					Toast.makeText(getActivity().getBaseContext(),"Unable to access server. Please check your Internet Connection.",Toast.LENGTH_LONG).show();
				}
			}
		});

		remind = (Button) v.findViewById(R.id.remind);
		db.open();
		// Any reminder row for this short name turns the remind button orange; sqlEscapeString
		// quotes the name before it enters the where clause.
		c = db.fetchAlert("tbl_reminder", 0, "shortName=" + DatabaseUtils.sqlEscapeString(String.valueOf(ShortName)));
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			if (Build.VERSION.SDK_INT < 16) {
				 remind.setBackgroundDrawable(getResources().getDrawable(R.drawable.remind_tone_orange));
			} else {
				remind.setBackground(getResources().getDrawable(R.drawable.remind_tone_orange));
			}
		}
		c.close();

		db.close();
		remind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
					Intent intent = new Intent(getActivity(), RemindMe.class);
					getActivity().overridePendingTransition(0, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("Uri",Uri);
					intent.putExtra("ShortName",ShortName);
					intent.putExtra("Id", Id);
					getActivity().overridePendingTransition(0, 0);
					// Request code 1 is matched in onActivityResult to recolor the button from the
					// returned result.
					startActivityForResult(intent,1);
				} else {
					Toast.makeText(getActivity().getBaseContext(),"Unable to access server. Please check your Internet Connection.",Toast.LENGTH_LONG).show();
				}
			}
		});

		// Both direction headers stay hidden until GetStopForRoute shows those that have a title.
		linear2.setVisibility(View.GONE);
		linear3.setVisibility(View.GONE);
		stop_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = llList.findViewWithTag(Tag_Stop_Right);
				// Scrolls to the title row found by its tag; the offset added to its y differs
				// between the two directions.
				mObservableScrollView.scrollTo(0, Math.round(view.getY()+80));
			}
		});
		stop_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = llList.findViewWithTag(Tag_Stop_Left);
				mObservableScrollView.scrollTo(0, Math.round(view.getY()+280));
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// back in front: the search and its suggestions use this screen's own box again
		searchBox = (CustomAutoCompleteView) getView().findViewById(R.id.search);
	}

	/**
	 * Saves the current route under the given name; showMyRoutes reads columns 1 to 6 back in this
	 * same order, name, LongName, Description, Uri, ShortName, Id.
	 */
	public void addReminderDataInDatabase(String saveRoutesName1) {
		String[] data = new String[] { saveRoutesName1,LongName, Description,Uri, ShortName, Id };
		db.open();
		db.createAlert("tbl_saveRoute", 1, data);
		db.close();
		Toast.makeText(getActivity().getBaseContext(), "Your Route Saved",Toast.LENGTH_LONG).show();
	}

	/**
	 * Required by OnClickListener; the views set up in onCreateView use their own listeners.
	 */
	@Override
	public void onClick(View v) {

	}

	// Result pass by Child activity
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, from the remind button, is handled: RESULT_OK shows the orange
		// reminder background, RESULT_CANCELED the plain one, and other result codes leave it as
		// is.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// setBackground exists from API 16; older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < 16) {
					remind.setBackgroundDrawable(getResources().getDrawable(R.drawable.remind_tone_orange));
				} else {
					remind.setBackground(getResources().getDrawable(R.drawable.remind_tone_orange));
				}
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				if (Build.VERSION.SDK_INT < 16) {
					remind.setBackgroundDrawable(getResources().getDrawable(R.drawable.remind_tone));
				} else {
					remind.setBackground(getResources().getDrawable(R.drawable.remind_tone));
				}
			}
		}
	}

	/**
	 * Returns true when the response has the stop-visit array at this path, even an empty one; any
	 * missing key or parse error gives false.
	 */
	public boolean readStopCodeData(String responseData) {
		boolean isValideSearch = false;
		try {

			JSONObject jsonobj = new JSONObject(responseData);
			JSONArray MonitoredStopVisitArray = jsonobj.getJSONObject("Siri").getJSONObject("ServiceDelivery").getJSONArray("StopMonitoringDelivery").getJSONObject(0).getJSONArray("MonitoredStopVisit");
			isValideSearch = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValideSearch;
	}

	// Stop Route
	private int responsCode = 0;

	public boolean readStopRouteData(String responseData) {
		boolean isValideSearch = false;
		try {

			JSONObject jsonobj = new JSONObject(responseData);
			// A present but unparseable code, such as "abc", sets responsCode to 0.
			if (jsonobj.has("code")) {
				try {
					String code = jsonobj.getString("code");
					responsCode = Integer.parseInt(code.trim());
				} catch (Exception e) {
					responsCode = 0;
				}
			}

			JSONObject data = jsonobj.getJSONObject("data");

			JSONObject entry = data.getJSONObject("entry");
			JSONArray stopGroupings = entry.getJSONArray("stopGroupings");
			// Only the first stop grouping is read; each of its groups fills one direction through
			// genStopHash.
			if (stopGroupings != null && stopGroupings.length() > 0) {

				JSONObject stopGroupingObj = stopGroupings.getJSONObject(0);
				JSONArray stopGroups = stopGroupingObj
						.getJSONArray("stopGroups");
				for (int i = 0; i < stopGroups.length(); i++) {
					JSONObject stopGroupsObj = stopGroups.getJSONObject(i);
					genStopHash(stopGroupsObj);

				}
			}

			JSONObject references = data.getJSONObject("references");
			JSONArray stops = references.getJSONArray("stops");
			// Stops that belong to no group are skipped; a stop id present in both directions gets
			// its code and name in both maps.
			for (int i = 0; i < stops.length(); i++) {
				JSONObject jsonObjStopCodeName = stops.getJSONObject(i);
				String jsonStopId = jsonObjStopCodeName.getString("id").trim();
				if (hashStopLeft != null && hashStopLeft.containsKey(jsonStopId)) {
					StopModel model = hashStopLeft.get(jsonStopId);
					model.setCode(jsonObjStopCodeName.getString("code"));
					model.setName(jsonObjStopCodeName.getString("name"));
					hashStopLeft.put(jsonStopId, model);
				}
				if (hashStopRight != null && hashStopRight.containsKey(jsonStopId)) {
					StopModel model = hashStopRight.get(jsonStopId);
					model.setCode(jsonObjStopCodeName.getString("code"));
					model.setName(jsonObjStopCodeName.getString("name"));
					hashStopRight.put(jsonStopId, model);
				}
			}

			// Reached only when every required key was found; a missing key or JSON error jumps to
			// the catch and returns false, possibly after some maps were already filled.
			isValideSearch = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isValideSearch;
	}

	/**
	 * Group id "0" fills the left direction and any other id the right: with ids 0 and 1, the
	 * first gives titleLeft and the second titleRight. Each call replaces the map and list for its
	 * side, so a refresh drops earlier names and distances. Errors are swallowed, leaving that
	 * side as it was or partly filled.
	 */
	public void genStopHash(JSONObject stopGroupsObj) {
		try {
			String StopID = stopGroupsObj.getString("id");
			JSONObject nameObj = stopGroupsObj.getJSONObject("name");
			JSONArray stopIdsArray = stopGroupsObj.getJSONArray("stopIds");
			if (StopID.equalsIgnoreCase("0")) {
				titleLeft = nameObj.getString("name");
				hashStopLeft = new HashMap<String, StopModel>();
				Left_values = new ArrayList<String>();

				if (stopIdsArray != null && stopIdsArray.length() > 0) {
					for (int i = 0; i < stopIdsArray.length(); i++) {
						StopModel model = new StopModel();
						// Ids are trimmed so they match the trimmed ids used for lookups in
						// readStopRouteData and readVehicleMoniteringData.
						Left_values.add(stopIdsArray.getString(i).trim());
						model.setId(stopIdsArray.getString(i).trim());
						hashStopLeft.put(stopIdsArray.getString(i).trim(), model);
					}
				}
			} else {
				titleRight = nameObj.getString("name");
				hashStopRight = new HashMap<String, StopModel>();
				Right_values = new ArrayList<String>();
				if (stopIdsArray != null && stopIdsArray.length() > 0) {
					for (int i = 0; i < stopIdsArray.length(); i++) {
						StopModel model = new StopModel();
						Right_values.add(stopIdsArray.getString(i).trim());
						model.setId(stopIdsArray.getString(i).trim());
						hashStopRight.put(stopIdsArray.getString(i).trim(), model);
					}
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * For every vehicle activity, copies its PresentableDistance onto the stop named by its
	 * StopPointRef, in either direction. When two vehicles report the same stop, the later one's
	 * distance stays. An error ends the loop but keeps the updates already made.
	 */
	public void readVehicleMoniteringData(String responseData) {
		try {
			JSONObject jsonobj = new JSONObject(responseData);
			JSONObject Siri = jsonobj.getJSONObject("Siri");
			JSONObject ServiceDelivery = Siri.getJSONObject("ServiceDelivery");
			JSONArray VehicleMonitoringDelivery = ServiceDelivery.getJSONArray("VehicleMonitoringDelivery");
			if(VehicleMonitoringDelivery!=null && VehicleMonitoringDelivery.length()>0){
				JSONArray VehicleActivity = VehicleMonitoringDelivery.getJSONObject(0).getJSONArray("VehicleActivity");
				int count = VehicleActivity.length();
				for (int i = 0; i < count; i++) {
					JSONObject VehicleActivityObj = VehicleActivity.getJSONObject(i);
					JSONObject MonitoredVehicleJourney = VehicleActivityObj.getJSONObject("MonitoredVehicleJourney");
					JSONObject MonitoredCall = MonitoredVehicleJourney.getJSONObject("MonitoredCall");
					String stopPointRef = MonitoredCall.getString("StopPointRef").trim();

					JSONObject Extensions = MonitoredCall.getJSONObject("Extensions");
					JSONObject Distances = Extensions.getJSONObject("Distances");
					String PresentableDistance = Distances.getString("PresentableDistance");

					if (hashStopLeft != null && hashStopLeft.containsKey(stopPointRef)) {
					StopModel stopModel = hashStopLeft.get(stopPointRef);
						stopModel.setPresentableDistance(PresentableDistance);
						hashStopLeft.put(stopPointRef, stopModel);
					}
					if (hashStopRight != null && hashStopRight.containsKey(stopPointRef)) {
						StopModel stopModel = hashStopRight.get(stopPointRef);
						stopModel.setPresentableDistance(PresentableDistance);
						hashStopRight.put(stopPointRef, stopModel);
					}
				}
			}
			
		}  catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads service alerts from the same response as readVehicleMoniteringData. A non-empty
	 * delivery builds the alert list and shows the alert area if it holds any element; an empty
	 * delivery hides the area and clears the alert text; a missing key leaves it unchanged.
	 */
	public void readVehicleAlertData(String responseData) {
		try {
			JSONObject jsonobj = new JSONObject(responseData);
			JSONObject Siri = jsonobj.getJSONObject("Siri");
			JSONObject ServiceDelivery = Siri.getJSONObject("ServiceDelivery");
			JSONArray 	SituationExchangeDelivery = ServiceDelivery.getJSONArray("SituationExchangeDelivery");
			if (SituationExchangeDelivery != null && SituationExchangeDelivery.length() > 0) {
				JSONObject situationobj = SituationExchangeDelivery.getJSONObject(0);
				JSONObject  Situations= situationobj.getJSONObject("Situations");
				JSONArray 		PtSituationElement= Situations.getJSONArray("PtSituationElement");
				vehicleMonitoringModels = new ArrayList<VehicleMonitoringModel>();
				for (int i = 0; i < PtSituationElement.length(); i++) {
					JSONObject PtSituationElementObj = PtSituationElement.getJSONObject(i);
					VehicleMonitoringModel VehicleMonitoringModel = new VehicleMonitoringModel(
							PtSituationElementObj);
					vehicleMonitoringModels.add(VehicleMonitoringModel);
					llAlert.setVisibility(View.VISIBLE);
					Log.i("Alert",PtSituationElementObj.getString("Description"));

				}
				CustomVehicleAlertAdapter vehicleAdapter = new CustomVehicleAlertAdapter(
						getActivity().getBaseContext(), vehicleMonitoringModels);
				listAlert.setAdapter(vehicleAdapter);

			}else {
				llAlert.setVisibility(View.GONE);
				alert.setText("");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds every row in order: left title, its stops, right title, its stops. The First and
	 * Last flags make the connector line above or below a stop transparent; with three stops,
	 * indices 0, 1 and 2 get First, neither and Last. A single stop takes the i == 0 branch, so it
	 * gets First only.
	 */
	public void setList() {

		llList.removeAllViews();
		if (Left_values != null && Left_values.size() > 0) {
			addViewInList(null, true, false, ShortName + " to " + titleLeft,
					false, false);
			StopModel model;
			for (int i = 0; i < Left_values.size(); i++) {

				if (i == 0) {
					model = hashStopLeft.get(Left_values.get(i));
					addViewInList(model, false, false, "", true, false);
				} else if (i == Left_values.size() - 1) {
					model = hashStopLeft.get(Left_values.get(i));
					addViewInList(model, false, false, "", false, true);
				} else {
					model = hashStopLeft.get(Left_values.get(i));
					addViewInList(model, false, false, "", false, false);
				}
			}
			
		}
		if (Right_values != null && Right_values.size() > 0) {
			addViewInList(null, true, true, ShortName + " to " + titleRight,
					false, false);
			StopModel model;
			
			for (int i = 0; i < Right_values.size(); i++) {

				if (i == 0) {
					model = hashStopRight.get(Right_values.get(i));
					addViewInList(model, false, true, "", true, false);
				} else if (i == Right_values.size() - 1) {
					model = hashStopRight.get(Right_values.get(i));
					addViewInList(model, false, true, "", false, true);
				} else {
					model = hashStopRight.get(Right_values.get(i));
					addViewInList(model, false, true, "", false, false);
				}
			
			}
		}
	}

	View.OnClickListener clickListenerOnListItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the stop code that addViewInList set on the row; StopID comes from the
			// activity's extras, so LineRef is null when that extra is absent.
			String code = v.getTag().toString();
			LineRef = getActivity().getIntent().getExtras().getString("StopID");
			Intent intent = new Intent(v.getContext(), StopMonitoringActivity.class);
			getActivity().overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("Code", code);
			intent.putExtra("ShortName", ShortName);
			intent.putExtra("LineRef", LineRef);
			getActivity().overridePendingTransition(0, 0);
			startActivity(intent);
		}
	};

	/**
	 * Inflates one row and appends it to llList. Title rows get the direction tag and no click
	 * listener. Stop rows show the name, and when a distance is present they show the name in
	 * bold, a bus icon and the distance in bold black. A null model throws while name1 is built,
	 * and the catch then skips the row.
	 */
	public void addViewInList(StopModel model, boolean isTitle, boolean isRight, String titleName, boolean First, boolean Last) {
		View v = null;
		try {


			LayoutInflater inflater = getActivity().getLayoutInflater();
			if (isTitle) {
				
				if (isRight) {
					v = inflater.inflate(R.layout.item_list_stop_title_right,llList, false); // tv_titleright
					v.setTag(Tag_Stop_Right);
					tv_titleright = (TextView) v.findViewById(R.id.tv_titleright);
					tv_titleright.setText(titleName);
				} else {
					v = inflater.inflate(R.layout.item_list_stop_title_left, llList, false); // tv_titleleft
					v.setTag(Tag_Stop_Left);
					tv_titleleft = (TextView) v.findViewById(R.id.tv_titleleft);
					tv_titleleft.setText(titleName);
				}
			} else {

				TextView tv_name;
				// &nbsp; keeps two spaces after the bold name, which HTML would otherwise collapse
				// into one.
				String name1 = "<b>"+model.getName().trim()+"&nbsp;&nbsp;</b>";
				String PresentableDistance = "<font color='#000000'><b>"+model.getPresentableDistance()+"</b></font>";

				if (isRight) {
					v = inflater.inflate(R.layout.item_list_stop_right, llList,false);
					tv_name = (TextView) v.findViewById(R.id.tv_name);
					
					if (model != null) {
						SpannableStringBuilder builder = new SpannableStringBuilder();
						if (model.getPresentableDistance() != null && model.getPresentableDistance().trim().length() > 0)
						{
							builder.append(Html.fromHtml(name1));
						}else 
							builder.append(model.getName().trim());
						
						if (model.getPresentableDistance() != null && model.getPresentableDistance().trim().length() > 0)
						{	
							builder.append(" ");
							// The span covers only the space just appended, from length-1 to
							// length, so the icon replaces that character between the name and the
							// distance.
							builder.setSpan(new ImageSpan(getActivity().getBaseContext(), R.drawable.bus_iconsmall2), builder.length() - 1, builder.length(), 0);
							builder.append(" ");
							builder.append(Html.fromHtml(PresentableDistance));
						}
						if (First) {
							View view_up = v.findViewById(R.id.view_up);
							view_up.setBackgroundColor(Color.TRANSPARENT);
						}
						if (Last) {
							View view_down = v.findViewById(R.id.view_down);
							view_down.setBackgroundColor(Color.TRANSPARENT);
						}

						tv_name.setText(builder);
						v.setTag(model.getCode());
					}
				} else {
					v = inflater.inflate(R.layout.item_list_stop_left, llList,false);
					tv_name = (TextView) v.findViewById(R.id.tv_name);
					
					if (model != null) {
						SpannableStringBuilder builder = new SpannableStringBuilder();
						if (model.getPresentableDistance() != null && model.getPresentableDistance().trim().length() > 0)
						{
							// Left rows put one more space after the name than right rows.
							builder.append(Html.fromHtml(name1)).append(" ");
						}else 
							builder.append(model.getName().trim()+" ");
						
						if (model.getPresentableDistance() != null && model.getPresentableDistance().trim().length() > 0)
						{	
							builder.append(" ");
							builder.setSpan(new ImageSpan(getActivity().getBaseContext(), R.drawable.bus_iconsmall2), builder.length() - 1, builder.length(), 0);
							builder.append(" ");
							builder.append(Html.fromHtml(PresentableDistance));
						}
						tv_name.setText(builder);
						v.setTag(model.getCode());
						if (First) {
							View view_up = v.findViewById(R.id.view_up);
							view_up.setBackgroundColor(Color.TRANSPARENT);
						}
						if (Last) {
							View view_down = v.findViewById(R.id.view_down);
							view_down.setBackgroundColor(Color.TRANSPARENT);
						}
					}
				}
				v.setOnClickListener(clickListenerOnListItem);
			}
			llList.addView(v);
		} catch (Exception e) {
		}
	}
	/**
	 * Opens a dialog listing saved routes from tbl_saveRoute, using a DataBase built on the given
	 * context. Column 0 is read as Sr_no and columns 1 to 6 as name, LongName, Description, Uri,
	 * ShortName and Id. A null or empty cursor closes the dialog and shows a toast instead.
	 */
	public void showMyRoutes(Context mcontent) {
		db = new DataBase(mcontent);
		final Dialog saveDialog = new Dialog(mcontent);
		saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saveDialog.setContentView(R.layout.save_route_name);
		saveDialog.show();
		saveRoutesNameModels = new ArrayList<SavedRouteModel>();
		db.open();
		c = db.fetchAllAlerts("tbl_saveRoute", 1);
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					String saveRoutesName1 = c.getString(1);
					saveShortName = c.getString(5);
					saveSr_no = c.getString(0);
					saveLongName = c.getString(2);
					saveDescription = c.getString(3);
					saveUri = c.getString(4);
					saveId = c.getString(6);
					Log.i("Route Name ::",saveRoutesName1);
					Log.i("Id ::",saveSr_no);
					Log.i("shortname :: ",saveShortName);

					saveRoutesName = new SavedRouteModel();
					saveRoutesName.setSaveRouteName(saveRoutesName1);
					saveRoutesName.setSr_no(saveSr_no);
					saveRoutesName.setDescription(saveDescription);
					saveRoutesName.setLongName(saveLongName);
					saveRoutesName.setShortName(saveShortName);
					saveRoutesName.setUri(saveUri);
					saveRoutesName.setId(saveId);
					saveRoutesNameModels.add(saveRoutesName);
					// The adapter is rebuilt after each row, so the list ends up holding every row
					// read.
					if (saveRoutesNameModels != null&& saveRoutesNameModels.size() > 0) {
						SaveRouteAdapter saveRouteAdapter = new SaveRouteAdapter(mcontent, saveRoutesNameModels);
						saveRouteList = (ListView) saveDialog.findViewById(R.id.list_routeName);
						saveRouteList.setAdapter(saveRouteAdapter);
					}
				} while (c.moveToNext());
			}

		} else {
			saveDialog.dismiss();
			Toast.makeText(mcontent, "Your Route Saved list is Empty", Toast.LENGTH_LONG).show();
		}

		if (c != null)
			c.close();
		db.close();
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent() {
	}

	@Override
	public void onScrollChanged(int scrollY) {
		
		try {
		// Keeps the refresh bar at the placeholder until that scrolls past, then pins it to the
		// top: with a placeholder top of 300, scrollY 100 gives 300 and scrollY 500 gives 500. The
		// catch swallows errors such as a call made before mPlaceholderView is assigned.
		float transitionY = Math.max(mPlaceholderView.getTop(), scrollY);
			
			if(transitionY > 0.0){
				refresh.setTranslationY(transitionY);	
			}else {
				refresh.setTranslationY(scrollY);	
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Picks the query, rejects an empty one, and dispatches on getSearchType: "1" fetches the
	 * stops of that route id, "2" checks it as a stop code through stop monitoring, and anything
	 * else goes to performNotRecogniseSearch.
	 */
	public void performSearch() {
		// hides the virtual Keyboard
		searchBox.clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
			DataBaseHelper databaseHelper = new DataBaseHelper(getActivity().getBaseContext());
			// A picked suggestion's tag id is preferred over its text until the text changes.
			if (strSearchDataId != null && strSearchDataId.trim().length() > 0) {
				searchString = strSearchDataId;
			}else {
				searchString = searchBox.getText().toString();
			}
			Log.e("performSearch", ""+searchString + " :: "+strSearchDataId);
			if (searchString == null || searchString.isEmpty() ) {
				Toast.makeText(getActivity().getBaseContext(), "Please enter place to serach", Toast.LENGTH_SHORT).show();
			}else {
				if (databaseHelper.getSearchType(searchString).equalsIgnoreCase("1")) {
					String uri = "http://bustime.mta.info/api/where/stops-for-route/"+searchString+".json?key=YOUR_API_KEY&includePolylines=false&version=2";
					// the query part holds the API key and stays out of the log
					Log.e(TAG, "Url in search route >> "+uri.substring(0, uri.indexOf("?")));
					GetStopForuriMTANYCT stopfornyct = new GetStopForuriMTANYCT(uri);
					stopfornyct.execute("");
				}else if (databaseHelper.getSearchType(searchString).equalsIgnoreCase("2")) {
					String uri ="http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef="+searchString;
					Log.e(TAG, "Url in search stop >> "+uri.substring(0, uri.indexOf("?"))+" MonitoringRef="+searchString);
					new GetStopCodeUrl(uri, searchString).execute("");
				}else {
					performNotRecogniseSearch();
				}
			}
		} else {
			Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Searches by the box text: a name found in Common.namelist maps to the code at the same index
	 * of Common.codelist; otherwise the text itself is used, upper-cased and trimmed. Either way
	 * it starts the lookup chain with GetStopForuriMTANYCT.
	 */
	public void performNotRecogniseSearch() {
		// hides the virtual Keyboard
		searchBox.clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
			searchString = searchBox.getText().toString();
			if (searchString == null || searchString.isEmpty() ) {
				Toast.makeText(getActivity().getBaseContext(), "Please enter place to serach", Toast.LENGTH_SHORT).show();
			}else {
				if (Common.namelist.contains(searchString)) {
					int indexValue = Common.namelist.indexOf(searchString);
					searchString = Common.codelist.get(indexValue).toUpperCase(Locale.getDefault()).trim();
					// The space in this prefix becomes %20 in GetStopForuriMTANYCT before the
					// request is sent.
					String uriMtanyct = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_"+searchString+".json?key=YOUR_API_KEY&includePolylines=false&version=2";
					GetStopForuriMTANYCT stopfornyct = new GetStopForuriMTANYCT(uriMtanyct);
					stopfornyct.execute("");
				}else {
					searchString = searchBox.getText().toString().toUpperCase(Locale.getDefault()).trim();
					if (searchString != null && searchString.length() > 0) {
						// A "-SBS" suffix becomes a trailing plus: "X1-SBS" splits into "X1" and
						// "SBS", giving "X1+".
						if (searchString.contains("-SBS")) {
							String[] sb = searchString.split("-");
							searchString = sb[0]+"+";
						}
						String uriMtanyct = "http://bustime.mta.info/api/where/stops-for-route/MTA NYCT_"+searchString+".json?key=YOUR_API_KEY&includePolylines=false&version=2";
						GetStopForuriMTANYCT stopfornyct = new GetStopForuriMTANYCT(uriMtanyct);
						stopfornyct.execute("");
					}
				}
			}
		} else {
			Toast.makeText(getActivity().getBaseContext(), "Unable to access server. Please check your Internet Connection.", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Fetches vehicle monitoring for the current line Id, then fills distances and alerts and
	 * redraws the list; it is the last step of both the first load and a refresh.
	 */
	public class GetDistance extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String Response_download = "";
			try {
				String mainuri = "http://bustime.mta.info/api/siri/vehicle-monitoring.json?key=YOUR_API_KEY&LineRef=" + Id.trim();
				// Spaces anywhere in the URL become %20; an Id of "A B" is sent as A%20B.
				mainuri = mainuri.replace(" ", "%20");

				Response_download = HttpProcess.postDataOnServer(mainuri);
			} catch (IOException e) {
				e.printStackTrace();
				// "-1" tells onPostExecute that the network call failed.
				Response_download = "-1";
			}
			Logger.errorLog("@Response download :: "
					+ Response_download);
			return Response_download;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!result.equals("") && !result.equals("-1")) {

				readVehicleMoniteringData(result);
				readVehicleAlertData(result);
			}
			// The list is redrawn even when the request failed, showing stops without distances;
			// the icon animation is stopped and the time updated either way.
			setList();
			if (iv != null) {
				iv.clearAnimation();
				iv.invalidate();
			}
			String currentTime = new SimpleDateFormat("hh:mm:ss a").format(new Date());
			time.setText("REFRESH (UPDATED " + currentTime + ")");
			// Closes the dialog that GetStopForRoute left open for the first load.
			if (PDialog != null) {
				PDialog.dismiss();
			}

		}
	}

	/**
	 * Loads the stop groups of the route Uri behind a progress dialog, then hands over to
	 * GetDistance, which closes the dialog.
	 */
	public class GetStopForRoute extends AsyncTask<String, Integer, String> {

		String uri;

		public GetStopForRoute(String uri) {
			this.uri = uri;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PDialog = ProgressDialog.show(getActivity(), "","Please wait...");
			PDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String Response = "";
			try {
				// Precondition: uri contains '?'. Otherwise indexOf gives -1 and substring throws
				// StringIndexOutOfBoundsException, which the IOException catch does not handle.
				// Only spaces in the path become %20; the query is sent as it is.
				String paramStr = uri.substring(uri.indexOf("?"));
				String staticUrl = uri.substring(0, uri.indexOf("?"))
						.replace(" ", "%20");
				uri = staticUrl + paramStr;
				// only the part before the query is logged, the query holds the API key
				Logger.errorLog("@uri :: " + staticUrl);
				Response = HttpProcess.postDataOnServer(uri);
			} catch (IOException e) {
				e.printStackTrace();
				Response = "-1";
			}
			Logger.errorLog("@Response download :: " + Response);
			return Response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The answer is dropped when the screen was closed while the request ran.
			if (!isAdded()) {
				return;
			}
			// A "-1" from a network failure, or a blank answer, shows the error dialog instead.
			if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

				boolean b = readStopRouteData(result);
				if (!b) {
					PDialog.dismiss();
					Common.showAlertDialog(getActivity(), "Info", "Bad response form server. Please try again.", true, false);
				} else {
					stop_right.setText(titleRight);
					stop_left.setText(titleLeft);
					GetDistance	distance = new GetDistance();
					distance.execute("");
					
					// Each direction header is shown only if a group for it was parsed.
					if(titleLeft != null)
					{
						linear3.setVisibility(View.VISIBLE);
					}
					if(titleRight != null)
					{
						linear2.setVisibility(View.VISIBLE);
					}
				}
			} else {
				PDialog.dismiss();
				Common.showAlertDialog(getActivity(), "Info", "Bad response form server. Please try again.", false, false);
			}
		}
	}

	/**
	 * Makes the same request and parsing as GetStopForRoute, started from the refresh bar.
	 */
	public class GetStopForRouteRefresh extends AsyncTask<String, Integer, String> {

		String uri, label;

		public GetStopForRouteRefresh(String uri) {
			this.uri = uri;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A refresh shows no dialog; the refresh label shows the loading state instead. Unlike
			// the first load, it does not change the visibility of the direction headers. A failed
			// refresh puts the label back.
			label = time.getText().toString();
			time.setText("REFRESH (LOADING...)");
		}

		@Override
		protected String doInBackground(String... params) {
			String Response = "";
			try {
				String paramStr = uri.substring(uri.indexOf("?"));
				String staticUrl = uri.substring(0, uri.indexOf("?"))
						.replace(" ", "%20");
				uri = staticUrl + paramStr;
				// only the part before the query is logged, the query holds the API key
				Logger.errorLog("@uri :: " + staticUrl);
				Response = HttpProcess.postDataOnServer(uri);
			} catch (IOException e) {
				e.printStackTrace();
				Response = "-1";
			}
			Logger.errorLog("@Response download :: " + Response);
			return Response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

				boolean b = readStopRouteData(result);
				if (!b) {
					PDialog.dismiss();
					time.setText(label);
					Common.showAlertDialog(getActivity(), "Info", "Bad response form server. Please try again.", true, false);
				} else {
					stop_right.setText(titleRight);
					stop_left.setText(titleLeft);
					GetDistance	distance = new GetDistance();
					// The label stays at LOADING until GetDistance writes the new time.
					distance.execute("");
				}
			} else {
				PDialog.dismiss();
				time.setText(label);
				Common.showAlertDialog(getActivity(), "Info", "Bad response form server. Please try again.", false, false);
			}
		}
	}

	/**
	 * Checks a stop code through its stop-monitoring answer and, if valid, opens
	 * StopMonitoringActivity for it. It opens no dialog itself; its dismiss calls act on whatever
	 * PDialog holds, such as the one GetStopForuriMTANYCT left open before the fallback reached
	 * here.
	 */
	public class GetStopCodeUrl extends AsyncTask<String, Integer, String> {

		String uri,searchString;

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
			String Response = "";
			try {
				uri = uri.replace(" ", "%20");
				Response = HttpProcess.postDataOnServer(uri);
			} catch (IOException e) {
				e.printStackTrace();
				Response = "-1";
			}
			Logger.errorLog("@Response download :: " + Response);
			return Response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

				boolean b = readStopCodeData(result);
				if (!b) {
					PDialog.dismiss();
				}else {
					
					if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
						Intent intent = new Intent(getActivity().getBaseContext(),StopMonitoringActivity.class);
						getActivity().overridePendingTransition(0, 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						// StopUri carries the full request URL with its spaces turned into %20.
						intent.putExtra("StopUri", uri);
						intent.putExtra("Code", searchString);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().overridePendingTransition(0, 0);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity().getBaseContext(),"Unable to access server. Please check your Internet Connection.",Toast.LENGTH_LONG).show();
					}
					PDialog.dismiss();
				}
			} else {

				PDialog.dismiss();

			}
		}
	}
	/**
	 * Route lookup with the first prefix. A usable answer opens StopListActivity for the first
	 * route found; a network failure or blank answer falls back to GetStopForuriMTABC and leaves
	 * the dialog open.
	 */
	public class GetStopForuriMTANYCT extends AsyncTask<String, Integer, String> {

		String uriMTNYCT;

		public GetStopForuriMTANYCT(String uriMTNYCT) {
			this.uriMTNYCT = uriMTNYCT;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PDialog = ProgressDialog.show(getActivity(), "","Please wait...");
			PDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String Response = "";
			try {
				uriMTNYCT = uriMTNYCT.replace(" ", "%20");
				Response = HttpProcess.postDataOnServer(uriMTNYCT);
			} catch (IOException e) {
				e.printStackTrace();
				Response = "-1";
			}
			Logger.errorLog("@Response download :: " + Response);
			return Response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			if (!result.equals("-1") && result != "" && result.trim().length() > 0) {

				stopsForRoutesModels = JsonParser.readStopRouteData(result);
				if (stopsForRoutesModels != null && stopsForRoutesModels.size() > 0) {
					for (int i = 0; i < stopsForRoutesModels.size(); i++) {

						// Every pass reads element 0, so the first route in the list supplies the
						// fields.
						Description = stopsForRoutesModels.get(0).getDescription();
						Id = stopsForRoutesModels.get(0).getId();
						LongName = stopsForRoutesModels.get(0).getLongName();
						ShortName = stopsForRoutesModels.get(0).getShortName();
					}
					if (Common.isNetworkAvailable(getActivity().getBaseContext())) {
						// Reopens StopListActivity for the found route. The Uri passed already has
						// its spaces as %20, and the new screen's GetStopForRoute sends its query
						// as it is.
						Intent intent = new Intent(getActivity().getBaseContext(),StopListActivity.class);
						getActivity().overridePendingTransition(0, 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("Uri",uriMTNYCT);
						intent.putExtra("Description", Description);
						intent.putExtra("Id", Id);
						intent.putExtra("LongName", LongName);
						intent.putExtra("ShortName", ShortName);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().overridePendingTransition(0, 0);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity().getBaseContext(),"Unable to access server. Please check your Internet Connection.",Toast.LENGTH_LONG).show();
					}
				}
				// Dismissed whether or not a route was found; an empty result list ends the search
				// with no message.
				PDialog.dismiss();
			} else {
				// Built from the fragment's searchString field, the value the last search left
				// there.
				String uri = "http://bustime.mta.info/api/where/stops-for-route/MTABC_"+searchString+".json?key=YOUR_API_KEY&includePolylines=false&version=2";
				new GetStopForuriMTABC(uri).execute("");
				
			}
		}
	}
	
	/**
	 * Second route prefix, tried after GetStopForuriMTANYCT gets no answer; on failure it falls
	 * back to GetStopCodeUrl and treats the text as a stop code.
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
			String Response = "";
			try {
				uriMTABC = uriMTABC.replace(" ", "%20");
				Response = HttpProcess.postDataOnServer(uriMTABC);
			} catch (IOException e) {
				e.printStackTrace();
				Response = "-1";
			}
			Logger.errorLog("@Response download :: " + Response);
			return Response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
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
						Intent intent = new Intent(getActivity().getBaseContext(),StopListActivity.class);
						getActivity().overridePendingTransition(0, 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("Uri",uriMTABC);
						intent.putExtra("Description", Description);
						intent.putExtra("Id", Id);
						intent.putExtra("LongName", LongName);
						intent.putExtra("ShortName", ShortName);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().overridePendingTransition(0, 0);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity().getBaseContext(),"Unable to access server. Please check your Internet Connection.",Toast.LENGTH_LONG).show();
					}
				}
				// Closes the dialog opened by GetStopForuriMTANYCT, which stayed open through the
				// fallback.
				PDialog.dismiss();
			} else {
				String uri = "http://bustime.mta.info/api/siri/stop-monitoring.json?key=YOUR_API_KEY&MonitoringRef="+searchString;
				new GetStopCodeUrl(uri, searchString).execute("");
			}
		}
	}
}
