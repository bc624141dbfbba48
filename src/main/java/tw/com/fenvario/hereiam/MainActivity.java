/*
 * Shows the device's position, turns it into a street address and lets the user text or open a map
 * link to it, with a side drawer for saving and listing favourites. onCreate wires the views,
 * greys out the form, and then either subscribes this activity to GPS updates or opens the
 * location settings screen. Each fix arrives in onLocationChanged, which stores it in the shared
 * location, latitude and longitude fields, shows it, and starts an address lookup on a worker
 * thread. A Handler-driven runnable, updateGPSService, polls every five seconds until bGPSReady is
 * set. The lifecycle methods reset bExit, bGPSReady and location, so polling stops on pause and
 * starts again on resume.
 */
package tw.com.fenvario.hereiam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.navdrawer.SimpleSideDrawer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements LocationListener
{
	/**
	 * Set only when the GPS provider was enabled in testLocationProvider; onResume and onPause
	 * touch lms only while this is true.
	 */
	private boolean bIsGPSServiceReady = false; 
    /**
     * Boxed Doubles start at 0.0, so the SMS and map handlers can call toString before any fix.
     * They are written from onLocationChanged and again from the address lookup thread.
     */
    private Double longitude=0.0;
    private Double latitude=0.0;
    /**
     * True from onPause until onResume, or after the exit dialog is confirmed; while set, the
     * searching step stops posting the next poll.
     */
    private boolean bExit=false;
    private Context context=this;
    /**
     * Set by the first onLocationChanged after each reset; it decides which branch
     * updateGPSService takes.
     */
    private boolean bGPSReady=false;
    /**
     * Latest fix, taken from onLocationChanged or from getLastKnownLocation while polling; cleared
     * on pause, resume, restart and exit.
     */
    private Location location=null;
    /**
     * Assigned only in locationServiceInitial, so it stays null when GPS was off at start; every
     * use checks it first.
     */
    private LocationManager lms=null;
    private TextView longitude_txt;
    private TextView latitude_txt;
    private TextView address_txt;
    private TextView gps_status_txt;
    private Button btnSendSMS;
    private Button btnGoMap;
    private EditText etMobileNumber;
    private EditText etExtraSMS;
    private ArrayList<HashMap<String, Object>> mMyList;
    private ListView mlvSideMenu;
    private String[] mExtraMenu;
    private SimpleSideDrawer mSlidingMenu;
    /**
     * The SMS and map handlers both append "latitude,longitude" to this prefix; 25.03 and 121.56
     * give the prefix followed by "25.03,121.56".
     */
    private static final String PREFIX_SMS = "https://maps.google.com/maps?z=14&q=";
    
    /**
     * Row indexes of the drawer, in the same order as mExtraMenu; they pick each row's icon and
     * dispatch its click.
     */
    private final int __ADD_MY_FAVORITE = 0;
    private final int __MY_FAVORITE = 1;
    private final int __ABOUT = 2;
    private final int __EXIT = 3;
    
    /**
     * Shared favourites store; initialDrawer gives it a path before the drawer can add entries to
     * it.
     */
    private recordInformation mtMyInfo = recordInformation.getInfoObject();
    private ArrayList<Information> mInfoList = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // findView must run before setListener and initialMain, because both dereference the view
        // fields. initialDrawer needs the drawer list. testLocationProvider comes last, so the
        // form is already greyed when the first fix arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        //slide menu
        mSlidingMenu = new SimpleSideDrawer(this);
        mSlidingMenu.setLeftBehindContentView(R.layout.behind_menu);
        
        findView();
        setListener();
        initialMain();
        initialDrawer();
    
        testLocationProvider();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every action bar item, including the home arrow enabled in onCreate, toggles the drawer;
        // false is returned, so the event is not marked as handled.
        mSlidingMenu.toggleLeftDrawer();
        return false;
    }
    
    //FindViewById
    private void findView()
    {
    	// Fills every view field; the rest of the class assumes these are set.
    	longitude_txt = (TextView)this.findViewById(R.id.longitude);
        latitude_txt = (TextView)this.findViewById(R.id.latitude);
        address_txt = (TextView)this.findViewById(R.id.address);
        gps_status_txt = (TextView)this.findViewById(R.id.gps_status);
        btnSendSMS = (Button)this.findViewById(R.id.Send_SMS);
        etMobileNumber = (EditText)this.findViewById(R.id.mobile_number);
        etExtraSMS = (EditText)this.findViewById(R.id.extra_sms);
        mlvSideMenu = (ListView)this.findViewById(R.id.ListView1);
        btnGoMap = (Button)this.findViewById(R.id.button1);
    }
    
    //SetListener
    private void setListener()
    {
    	btnSendSMS.setOnClickListener(SendSMSClick);
        etExtraSMS.setOnFocusChangeListener(ExtraSMSFocusChange);
        etMobileNumber.setOnFocusChangeListener(etMobileNumberFocusChange);
        mlvSideMenu.setOnItemClickListener(sideMenuItemClick);
        btnGoMap.setOnClickListener(GoMapClick);
    }
    
    //main page initial
    private void initialMain()
    {
    	// Runs from onCreate and from every onResume, so the form returns to its greyed,
    	// non-focusable state each time until GPSAlreadyReady turns editing back on.
    	GPSNotReadyYet();
        etExtraSMS.setInputType(InputType.TYPE_CLASS_TEXT); 
        etExtraSMS.setText(R.string.extra_msg_default);
        etExtraSMS.setTextColor(0xCC999999);
        etMobileNumber.setTextColor(0xCC999999);
        // With both focus flags off, neither focus listener can fire, so the default texts stay
        // until a fix arrives.
        etMobileNumber.setFocusable(false);
        etMobileNumber.setFocusableInTouchMode(false);
        etExtraSMS.setFocusable(false);
        etExtraSMS.setFocusableInTouchMode(false);
    }
    
    private void initialDrawer()
    {
    	// One map per drawer row. The first two menu labels act as the map keys: mExtraMenu[0]
    	// holds the icon resource and mExtraMenu[1] the row title, matching the first two entries
    	// of the adapter's from array.
    	mMyList = new ArrayList<HashMap<String, Object>>();
        mExtraMenu = new String[]{ getString(R.string.add_favorite),getString(R.string.my_favorite), getString(R.string.about),getString(R.string.exit)};
        for(int iCnt=0; iCnt<mExtraMenu.length; iCnt++)
        {
        	HashMap<String, Object> map = new HashMap<String, Object>(); 
        	switch(iCnt)
        	{
        	case __ADD_MY_FAVORITE:
        		map.put(mExtraMenu[0], R.drawable.bookmark_add);
        		break;
        	case __MY_FAVORITE:
        		map.put(mExtraMenu[0], R.drawable.stock_bookmark);
        		break;
        	case __ABOUT:
        		map.put(mExtraMenu[0], R.drawable.help_info);
        		break;
        	case __EXIT:
        		map.put(mExtraMenu[0], R.drawable.exit);
        		break;
        	}
        	
        	// Row title under the second key; row 2, for example, gets the about label.
        	map.put(mExtraMenu[1], mExtraMenu[iCnt]);
        	mMyList.add(map);
        }
        
        // initAdapter reads mMyList and mExtraMenu, so it must come after both are filled.
        mlvSideMenu.setAdapter(initAdapter());
        
        // The favourites store is pointed at the app's private files directory before any drawer
        // add or sync.
        mtMyInfo.setPath(this.getFilesDir().getAbsolutePath());
    }
    
    public SimpleAdapter initAdapter()
    {
    	// Binds the key mExtraMenu[0] to ItemImage and mExtraMenu[1] to ItemTitle for each map in
    	// mMyList.
    	SimpleAdapter mSchedule = new SimpleAdapter(this, mMyList, R.layout.behind_menu_left, mExtraMenu, new int[]{ R.id.ItemImage, R.id.ItemTitle }); 
    	return  mSchedule;
    }
    
    /**
     * Request code that onActivityResult uses to recognise the return from the location settings
     * screen.
     */
    private final int LOCATION_SETTING = 1;
    private void testLocationProvider() 
    {
        // Cleared first so that an old fix is not shown as current.
        location = null;
        LocationManager status = (LocationManager) (this.getSystemService(Context.LOCATION_SERVICE));
        if (status.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
        	bIsGPSServiceReady = true;
            // Registers this activity for GPS fixes at most once per 1000 ms or per 10 m of
            // movement, then locationServiceInitial picks a provider and starts the poll.
            status.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
            locationServiceInitial();
        }
        else 
        {
            Toast.makeText(this, getString(R.string.turn_on_GPS_or_network_locator), Toast.LENGTH_LONG).show();
            // Nothing registers for updates on this path; when the activity comes back from the
            // stopped state, onRestart calls testLocationProvider again.
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
            startActivityForResult(settingsIntent, LOCATION_SETTING); 
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only logs the outcome; registration is redone in onRestart rather than here.
    	if (requestCode == LOCATION_SETTING)
    	{
    		if (resultCode == RESULT_OK)
    		{
    			String result = data.getStringExtra("result");
    			Log.d("Info", result + "+RESULT_OK");
    		}
    		if (resultCode == RESULT_CANCELED)
    		{
    			Log.d("Info", "RESULT_CANCELED");
    		}
    	}
    }
    
    /**
     * Shows the fix at once, then resolves the address on a new thread, one per call. On the first
     * fix it runs twice: from onLocationChanged and again through Message_GPS_Searching_OK.
     */
    private void getLocation(final Location location)
    {
        // A null location, for example when the ready message runs without a stored fix, shows a
        // toast instead.
        if(location != null)
        {
            longitude=location.getLongitude();
            latitude=location.getLatitude();
            latitude_txt.setText(String.valueOf(latitude));
            longitude_txt.setText(String.valueOf(longitude));
            // The geocoder waits on the network, so the address is looked up off the UI thread.
            new Thread(new Runnable()
            {
                public void run()
                {
                    final String address = getAddressByLocation(location);
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // The result is posted back with runOnUiThread, because views may only
                            // be changed on the UI thread.
                            address_txt.setText(address);
                        }
                    });
                }
            }).start();
        }
        else
        {
            Toast.makeText(this, getString(R.string.turn_on_GPS), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * True only when an active network exists and it is not flagged as a failover connection. A
     * missing ConnectivityManager or no active network gives false. getAddressByLocation uses
     * this.
     */
    private boolean checkNetworkConnectivityStatus() 
    {
        boolean bConnected = false;       
        ConnectivityManager tCM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        if (tCM != null) 
        { 
            NetworkInfo tInfo = tCM.getActiveNetworkInfo(); 
            if (tInfo != null && !tInfo.isFailover())
            { 
            	bConnected = true;
            } 
        } 
        return bConnected;
    } 
    
    /**
     * True when the mobile or Wi-Fi network is connected or connecting; false if the
     * ConnectivityManager is missing.
     */
    private boolean checkNetworkService()
    {   	
    	boolean bConnected = false;       
        ConnectivityManager tManager = (ConnectivityManager ) getSystemService(Context.CONNECTIVITY_SERVICE); 
        if (tManager != null)  
        { 
            boolean bIs3g = tManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting(); 
            boolean bIsWifi = tManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting(); 
            if (bIs3g || bIsWifi)    
            {
            	bConnected = true;
            } 
        } 
        return bConnected;  
    } 
    
    protected void onResume() 
    {
        super.onResume();
        initialMain();
        bExit=false;
        bGPSReady=false;
        location=null;
        // A delay of 0 runs the poll on the next pass of the message loop. With bGPSReady just
        // cleared it takes the searching branch, which posts itself again every five seconds.
        handler.postDelayed(updateGPSService, 0);
        if (bIsGPSServiceReady && lms != null)
        {
            // Registers again with the chosen provider, this time at 1000 ms or 1 m.
            lms.requestLocationUpdates(bestProvider, 1000, 1, this);
        }     
    }
 
    protected void onPause()
    {
        super.onPause();
        // A poll that is already queued still runs once but, seeing bExit, does not post itself
        // again.
        bExit=true;
        bGPSReady=false;
        location=null;
        if (bIsGPSServiceReady && lms != null) 
        {
            // Undoes the registration made in testLocationProvider or onResume, so no fixes arrive
            // while paused.
            lms.removeUpdates(this);
        }
    }
    
    protected void onRestart()
    {
    	Toast.makeText(this, "onRestart", Toast.LENGTH_LONG).show();
    	super.onRestart();
        bExit=false;
        bGPSReady=false;
        location=null;
        // Rechecks the provider, so GPS turned on in the settings screen is picked up after
        // returning.
        testLocationProvider();
    }

    /**
     * Stores and shows each fix. On the first fix after a reset it sets bGPSReady and shows the
     * ready state; from then on the poll takes its ready branch and stops posting itself.
     */
    public void onLocationChanged(Location location) 
    {
        this.location = location;
        getLocation(location);
        Log.i("Info", "onLocationChanged bGPSReady=" + Boolean.toString(bGPSReady));
        if(!bGPSReady)
        {
        	bGPSReady=true;
            Message_GPS_Searching_OK();
        }
    }

    /**
     * Required by LocationListener; none of these callbacks changes the UI.
     */
    public void onProviderDisabled(String provider) 
    {
    }
 
    public void onProviderEnabled(String provider) 
    {
    }
    
    public void onStatusChanged(String provider, int status, Bundle extras) 
    {
    }
    
    /**
     * Runs on the lookup thread and returns the placeholder string unless the network check passes
     * and the platform Geocoder returns a line. Any exception, including get(0) on an empty list,
     * is caught and greys the address area. The method also rewrites the shared coordinate fields.
     */
    public String getAddressByLocation(Location location)
    {
        String returnAddress=getString(R.string.address);
        try 
        {           
            if ( checkNetworkConnectivityStatus() )
            {
            	Log.d("Info", "NetworkService true");
            	NetworkAlreadyReady();
                if (location != null) 
                {
                    longitude=location.getLongitude();
                    latitude=location.getLatitude();
                    Geocoder gc = new Geocoder(this, Locale.getDefault());
                    Log.d("Info", "longitude=" + Double.toString(longitude) + ",latitude=" + Double.toString(latitude) );
                    // Latitude comes before longitude, and at most one result is asked for.
                    List<Address> lstAddress = gc.getFromLocation(latitude, longitude, 1);
                    returnAddress = lstAddress.get(0).getAddressLine(0);
                }  
            }
            else
            {
            	Log.d("Info", "NetworkService false");
            	NetworkNotReadyYet();
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            NetworkNotReadyYet();
        }
        return returnAddress;
    }
    
    /**
     * Used to get the address from supplied co-ordinates
     * 
     * @param lat
     *            Latitude
     * @param lng
     *            Longitude
     * @param maxResult
     *            not used
     * @return List<Address> list of addresses, empty if none found, null if the request fails
     */
    public static List<Address> getFromLocation(double lat, double lng, int maxResult)
    {

        // Locale.ENGLISH makes %f use a dot and six decimals, so 25.0339 becomes "25.033900". The
        // default locale's country code is appended as the language parameter.
        String address = String.format(Locale.ENGLISH,"http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language=" + Locale.getDefault().getCountry(), lat, lng);

        HttpGet httpGet = new HttpGet(address);

        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        StringBuilder stringBuilder = new StringBuilder();
        // Stays null if the request fails before the body is parsed. After parsing, the list
        // exists, so a status other than OK gives an empty list, and a JSONException inside the
        // loop returns the entries built so far.
        List<Address> retList = null;

        try 
        {
            response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            // Reads the body one byte at a time and turns each byte into one char.
            while ((b = stream.read()) != -1) 
            {
                stringBuilder.append((char) b);
            }

            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            retList = new ArrayList<Address>();

            // The status is compared without regard to case; results are read only when it says
            // OK.
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) 
            {
                JSONArray results = jsonObject.getJSONArray("results");

                for (int i = 0; i < results.length(); i++) 
                {
                    JSONObject result = results.getJSONObject(i);
                    String indiStr = result.getString("formatted_address");
                    Address addr = new Address(Locale.ITALY);
                    addr.setAddressLine(0, indiStr);
                    retList.add(addr);
                }
            }
        } 
        catch (ClientProtocolException e) 
        {
            Log.e("JNI-Info", "Error calling Google geocode webservice.", e);
        } 
        catch (IOException e) 
        {
            Log.e("JNI-Info", "Error calling Google geocode webservice.", e);
        } 
        catch (JSONException e) 
        {
            Log.e("JNI-Info", "Error parsing Google geocode webservice response.", e);
        }

        return retList;
    }
    
    private void SendSMS(String strMessage)
    {
    	// Numbers of at least 10 characters are texted directly, split into parts by
    	// divideMessage, so "0912345678" is sent. The default "09", at 2 characters, opens the
    	// messaging app with the body filled in and no recipient.
    	if(iShortestNumberLength<=etMobileNumber.getText().toString().length())
        {
        	SmsManager sms = SmsManager.getDefault();
            List<String> texts = sms.divideMessage(strMessage); 
            for (String text : texts) 
            {
            	sms.sendTextMessage(etMobileNumber.getText().toString(), null, text, null, null); 
            }
            // Shown once the parts are handed over; no sent or delivery intents are passed, so the
            // outcome is not checked.
            Toast.makeText(this, getString(R.string.sms_transfer_success), Toast.LENGTH_LONG).show();
        }
        else
        {
            Uri uri = Uri.parse("smsto:");
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", strMessage);
            startActivity(it);
        }
    }
    
    //init
	private final int iShortestNumberLength = 10;   
	
	/**
	 * Send SMS
	 */
    private View.OnClickListener SendSMSClick = new View.OnClickListener()
    {
        public void onClick(View v) 
        {
            // Extra text, a space, then the map link; "Help" at 25.03, 121.56 becomes "Help "
            // followed by the prefix and "25.03,121.56".
            String StrMessage = etExtraSMS.getText().toString() + " " + PREFIX_SMS + latitude.toString() + "," +longitude.toString();
            SendSMS( StrMessage );
        }       
    };
    
    //Timer
    private Handler handler = new Handler();
    /**
     * Each tick either shows the ready state, which ends the chain, or runs the searching step,
     * which posts the next tick.
     */
    private Runnable updateGPSService = new Runnable() 
    {
        public void run() 
        {
            if (location != null && bGPSReady)
            {
            	Log.i("Info", "ok...");
                Message_GPS_Searching_OK(); 
            }
            else
            {
            	if(location==null)
            	{
            		Log.i("Info", "search...0"+Boolean.toString(bGPSReady));
            	}
            	else
            	{
            		Log.i("Info", "search...1"+Boolean.toString(bGPSReady));
            	}
            	// A stored location alone does not end the search; only bGPSReady, set in
            	// onLocationChanged, does.
            	Message_GPS_Searching_Thread();
            }     
        }
    };  
    
	/**
	 * Change Mobile Phone Number 
	 */
    private View.OnFocusChangeListener etMobileNumberFocusChange = new View.OnFocusChangeListener() 
    {
    	// Every time the field gains focus it is reset to the "09" prefix and black text,
    	// replacing what was typed.
    	public void onFocusChange(View v, boolean hasFocus) 
    	{
    		if (hasFocus)
    		{
    			etMobileNumber.setTextColor(Color.BLACK);
    			etMobileNumber.setText("");
    			etMobileNumber.setText("09");
    		}
    	}};
    	
	/**
	 * Extra SMS 
	 */
	    private View.OnFocusChangeListener ExtraSMSFocusChange = new View.OnFocusChangeListener() 
	    {
	    	// On focus the default message is cleared and the text turns black.
	    	public void onFocusChange(View v, boolean hasFocus) 
	    	{
	    		if (hasFocus)
	    		{
	    			etExtraSMS.setTextColor(Color.BLACK);
	    			etExtraSMS.setText("");
	    		}
	    	}};
    
    private void Message_GPS_Searching_Thread()
    {
        // The Thread is passed only as a Runnable and never started, so its run executes on the UI
        // thread, right away when called from the handler.
        runOnUiThread(new Thread(new Runnable() 
        {
            public void run() 
            {
                try 
                {
                	if(lms!=null)
                	{
                		// Fills location from the provider's last fix while waiting, without
                		// marking GPS as ready.
                		location = lms.getLastKnownLocation(bestProvider);
                		Log.d("Info","getLastKnownLocation");
                	}
                	// sleep(0) returns at once; it is the only call in this block that can throw
                	// InterruptedException.
                	Thread.sleep(0);
                    if(!bExit && !bGPSReady)
                    {
                        gps_status_txt.setText(getString(R.string.GPS_Searching));
                        GPSNotReadyYet();
                        Log.d("Info", "Message_GPS_Searching_Thread");
                        // Schedules the next tick in five seconds, only while the screen is active
                        // and no fix has arrived.
                        handler.postDelayed(updateGPSService,5000);  
                    }
                } 
                catch (InterruptedException e) 
                {
                    e.printStackTrace();
                }
            }
        }));
    }
    
    private void Message_GPS_Searching_OK()
    {
        // Runs on the UI thread in the same way; it shows the ready state and redisplays the
        // stored location.
        runOnUiThread(new Thread(new Runnable() 
        {
            public void run() 
            {
                try 
                {
                    GPSAlreadyReady();
                    getLocation(location);
                    gps_status_txt.setText(getString(R.string.GPS_OK));
                    Log.d("Info", "Message_GPS_Searching_OK");
                    Thread.sleep(0);
                } 
                catch (InterruptedException e) 
                {
                    e.printStackTrace();
                }
            }
        }));
    }
    
    
    /**
     * Holds "gps" until locationServiceInitial replaces it with getBestProvider's answer; onResume
     * and the poll use it.
     */
    private String bestProvider="gps";    
    private void locationServiceInitial() 
    {
        // Removes any queued poll before posting a new one 10 ms out, so two chains do not run
        // from this call.
        handler.removeCallbacks(updateGPSService);
        lms = (LocationManager) getSystemService(LOCATION_SERVICE);  // Get LocationManager object.
        Criteria criteria = new Criteria();  // Create a criteria object to retrieve provider
        // An empty Criteria with enabledOnly true picks among the providers that are turned on.
        bestProvider = lms.getBestProvider(criteria, true);  // Get the name of the best provider
        handler.postDelayed(updateGPSService,10);
    }
    
    /**
     * Asks before closing. Yes clears the location state and finishes, and onPause then drops the
     * updates. No only closes the dialog.
     */
    private void Leave()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        TextView title = new TextView(this);
        title.setText(getString(R.string.exit_title));
        title.setBackgroundColor(Color.DKGRAY);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        builder.setMessage(getString(R.string.sure_exit))
            .setCustomTitle(title)
            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int id) 
                {
                    bExit=true;
                    bGPSReady=false;
                    location=null;
                    finish();
                }
            })
            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int id) 
                {
                    dialog.cancel();
                }
             });
        AlertDialog exit_dialog = builder.create();
        exit_dialog.show();
    }
    
    private void Brief()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        TextView title = new TextView(this);
        title.setText(getString(R.string.about_title));
        title.setBackgroundColor(Color.DKGRAY);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        // The version is appended to the about text; if the lookup fails, string concatenation
        // adds "null".
        builder.setMessage(getString(R.string.brief)+getVersionName())
            .setCustomTitle(title)
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int id) 
                {
                    dialog.cancel();
                }
            });
        AlertDialog about_dialog = builder.create();
        about_dialog.show();
    }

    /**
     * Restores the placeholder coordinates, disables sending and resets the address area. It runs
     * from initialMain and on every searching tick.
     */
    private void GPSNotReadyYet()
    {
        longitude_txt.setTextColor(0XCC999999);
        latitude_txt.setTextColor(0XCC999999);
        longitude_txt.setText(R.string.longitude_value);
        latitude_txt.setText(R.string.latitude_value);
        btnSendSMS.setEnabled(false);
        gps_status_txt.setText(R.string.GPS_Searching);
        gps_status_txt.setTextColor(Color.RED);
        NetworkNotReadyYet();
    }
    
    /**
     * Enables sending and touch focus for both text fields. The map button is left to
     * NetworkAlreadyReady, which needs a working network.
     */
    private void GPSAlreadyReady()
    {
    	longitude_txt.setTextColor(Color.BLUE);
        latitude_txt.setTextColor(Color.BLUE);
        btnSendSMS.setEnabled(true);
        gps_status_txt.setText(R.string.GPS_OK);
        gps_status_txt.setTextColor(0xFF33B02D);
        etMobileNumber.setFocusableInTouchMode(true);
        etExtraSMS.setFocusableInTouchMode(true);
    }
    
    // Both are also called from the address lookup's thread, so the views change on the UI thread.
    private void NetworkNotReadyYet()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                address_txt.setTextColor(0XCC999999);
                address_txt.setText(R.string.address);
                // The map button stays disabled until an address lookup finds a network.
                btnGoMap.setEnabled(false);
            }
        });
    }
    
    private void NetworkAlreadyReady()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                address_txt.setTextColor(Color.BLACK);
                btnGoMap.setEnabled(true);
            }
        });
    }
    
    /**
     * Returns this package's versionName, or null when the package lookup fails.
     */
    private String getVersionName()    
    {    
        String sResult = null;
        try 
        {
			PackageInfo pkgInfo=getPackageManager().getPackageInfo(getPackageName(), 0);
			sResult = pkgInfo.versionName;
		} 
        catch (PackageManager.NameNotFoundException e) 
        {
		}
		return sResult;
    } 
    
    private Button.OnClickListener GoMapClick = new View.OnClickListener() 
    {
        // 當按下時，觸發
        public void onClick(View v) 
        {
            String StrMessage = PREFIX_SMS + latitude.toString() + "," +longitude.toString();
            try 
            {
        		// Opens the same link the SMS carries; if no app can handle it, the exception is
        		// only logged and nothing is shown.
        		Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(StrMessage));
        		startActivity(myIntent);
        	} 
            catch (ActivityNotFoundException e) 
            {
        		e.printStackTrace();
        	}
        }
    };
    
    private ListView.OnItemClickListener sideMenuItemClick = new AdapterView.OnItemClickListener()
        {
    		// Reused for every favourites launch.
    		Intent intent = null;
    		
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The drawer closes first. position is the row index built in initialDrawer, so it
				// matches the row constants.
				mSlidingMenu.closeLeftSide();
				switch(position)
				{
				case __ADD_MY_FAVORITE:		
					// Records the current coordinates, the address text as displayed, the message
					// and the number, even if they are still placeholders; sync follows every add.
					Information tInfo = new Information();
					tInfo.strYMD = getDate();
					tInfo.strTime = getTime();
					tInfo.dLantitude = latitude;
					tInfo.dLongitude = longitude;
					tInfo.strAddress = address_txt.getText().toString();
					tInfo.strBrief = etExtraSMS.getText().toString();
					tInfo.strPhoneNumber = etMobileNumber.getText().toString();
					mtMyInfo.add(tInfo);
					mtMyInfo.sync();
					break;
				case __MY_FAVORITE:
					intent = new Intent(MainActivity.this, FavoriteActivity.class);
		            startActivity(intent);
		        	break;
				case __ABOUT:
					Brief();
					break;
				case __EXIT:
					Leave();
					break;
				}
			}
        };
        
	/**
	 * Builds yyyyMMdd. Calendar.MONTH counts from 0, so 1 is added and month index 0 becomes "01".
	 */
	private String getDate()
	{
		Calendar c = Calendar.getInstance();
		int iYear = c.get(Calendar.YEAR);
		int iMonth = c.get(Calendar.MONTH);
		int iDay = c.get(Calendar.DAY_OF_MONTH);
		
		return format(iYear)+format(iMonth+1)+format(iDay);
	}
	
	/**
	 * Builds HHmm from the 24-hour clock; 9:05 becomes "0905".
	 */
	private String getTime()
	{
		Calendar c = Calendar.getInstance();
		int iHour = c.get(Calendar.HOUR_OF_DAY);
		int iMinute = c.get(Calendar.MINUTE);
		
		return format(iHour)+format(iMinute);
	}
	
	/**
	 * Pads single-digit values with a leading zero, so 7 becomes "07" and 12 stays "12". A
	 * negative value such as -5 has two characters and is left unchanged.
	 */
	private String format(int i)
    {
        String s = Integer.toString(i);
        if (s.length() == 1) 
        {
        	s = "0"+s;
        }
        return s;
    }
}
