/*
 * Hosts a full-screen WebView that runs a bundled HTML registration app and exposes native
 * services to its scripts through the JSInterface object. Page scripts store and read user details
 * in the "Credentials" preferences, query GPS, connectivity, app name and manufacturer, send an
 * SMS, and start a mobile verification request. Verification is asynchronous: a postRequest thread
 * reports back through the ConnectionListener methods, which set the static resultMobile and
 * mongoPref fields that scripts later read with getResult and getMongo. The title of each finished
 * page decides what the back button does.
 */
package in.torlaren.mankindmedisurf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends Activity{
	
	 Context cntxt;
	 String myloginURL = "file:///android_asset/www/register.html";
	 public WebView indexWebView;
	 /**
	  * Last fix read by getCurrentGpsLocation; both stay 0 until a location is found.
	  */
	 double GPS_LATITUDE=0;
	 double GPS_LONGITUDE=0;
	 public static String PREFS = "Credentials";
	 public static String PREFSMOGO = "CredentialsMOGO";
	 public static SharedPreferences mPrefs;
	 public static SharedPreferences mPrefsDate;
	 public static SharedPreferences mongoFirstPrefs;
	 /**
	  * Static, so shared across instances; holds the _id of the first document returned by
	  * verification and is null until one arrives.
	  */
	 public static String mongoPref;
	 public static String datePref;
	/**
	 * Title of the last finished page, compared in onBackPressed; null before the first load
	 * finishes.
	 */
	String currentPage;
	 public  boolean mongoIdFound= false;
	 public  String gcmId;
	 String gcm;
	 JSONArray data;
	 /**
	  * True only after a verification response whose docs array was non-empty; written from the
	  * request thread, not the UI thread.
	  */
	 public static boolean resultMobile = false;
	 /**
	  * Monitor notified by this activity's own onPageFinished method; any thread waiting on it
	  * wakes when that method is called.
	  */
	 public static Object SPLASH_LOCK = new Object();
	 /**
	  * Destination number for the SMS that sendMsg builds.
	  */
	 public String cellNumber = "56677";
	 String manufacturer;
	 double[] gpsLocation;
	 
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		manufacturer = Build.MANUFACTURER;
		System.out.println(manufacturer+"manufacture");
		indexWebView = findViewById(R.id.indexWebView);
		indexWebView.loadUrl(myloginURL);
		
		indexWebView.getSettings().setAppCacheEnabled(false);
		indexWebView.getSettings().setAllowFileAccessFromFileURLs(true);
		indexWebView.getSettings().setLoadWithOverviewMode(true);
		indexWebView.getSettings().setUseWideViewPort(true);
		indexWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes the inner WebViewJavaScriptInterface to page scripts as window.JSInterface; only
		// its @JavascriptInterface methods are callable from JavaScript.
		indexWebView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "JSInterface");
		indexWebView.getSettings().setDomStorageEnabled(true);
		// This later call replaces the earlier true value, so the wide viewport stays off.
		indexWebView.getSettings().setUseWideViewPort(false);
		indexWebView.setWebChromeClient(new WebChromeClient() 
	    {
	    // Replaces the default alert with a non-cancelable dialog. result.confirm() on OK resumes
	    // the blocked script, and returning true tells the WebView that the alert was handled.
	    @Override
	     public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	                {
		            new AlertDialog.Builder(MainActivity.this)
		            .setTitle("Mankind Medisurf...")
		            .setMessage(message)
		            .setPositiveButton(android.R.string.ok,
		                    new AlertDialog.OnClickListener() 
		                        {
		                        public void onClick(DialogInterface dialog, int which)
		                            {
		                            result.confirm();
		                            }
		                        })
		            .setCancelable(false)
		            .create()
		            .show();
		     
		            return true;
		            };
	      });
		indexWebView.setWebViewClient(new WebViewClient(){
			
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url){
			    if (!url.startsWith("http")) return false;
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			    return true;
			 }
			 @Override
			 public void onPageFinished(WebView view, String url) {
				 // The page's title is stored so that onBackPressed can tell which screen is
				 // showing.
				 currentPage=view.getTitle();
				 }
			 
			 
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				 // Any load error replaces the page with the bundled offline page.
				 view.loadUrl("file:///android_asset/noNet.html");
			}
		});
		
	// Registration is requested at startup so that an id may already be stored when verification
	// asks for it.
	fetchgcmId();
	}
	
	@Override
	public void onBackPressed() {
		// On the Home or Register screen, back asks before closing; elsewhere it moves back in
		// WebView history. A null title, before any page has finished, falls through to goBack
		// because equalsIgnoreCase(null) is false.
		if("Home".equalsIgnoreCase(currentPage) || "Register".equalsIgnoreCase(currentPage))
		{
			 android.app.AlertDialog.Builder ab=new android.app.AlertDialog.Builder(this);
			   ab.setTitle("Quit");
			   ab.setMessage("Do you really want to close Mankind Medisurf?");
			   ab.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   close();
			    }
			   });
			   ab.setNegativeButton("No", new DialogInterface.OnClickListener() {

			    // Nothing to do: the dialog dismisses itself and the app stays open.
			    public void onClick(DialogInterface dialog, int which) {
			    }
			   });
			   ab.show();
		}else
		{
		System.out.println(currentPage+"Current Page is");
		indexWebView.goBack();
		}
	}
	
	public void close(){
		this.finish();
	}
	
	private String getAppName(){
	    int stringId = getApplicationInfo().labelRes;
	    System.out.println("app Name" + this.getString(stringId));
	    return this.getString(stringId);
	}
	
	@SuppressWarnings("deprecation")
	private int  getVersionCode() {
		// Stays 0 if the package lookup fails, so callers get 0 rather than an exception.
		int code = 0;
		try {
			code = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			System.out.println("code "+code);
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("Exception  " + e);
		}
		return code;
	}
	
	private String deviceId() {

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	/**
	 * Returns the stored registration id, after first requesting registration when none is stored.
	 */
	private String fetchgcmId(){
		System.out.println("In side fetchgcmId");
			final String SENDER_ID = "YOUR_GCM_SENDER_ID";
			checkNotNull(SENDER_ID, "SENDER_ID");
			GCMRegistrar.checkDevice(MainActivity.this);
			GCMRegistrar.checkManifest(MainActivity.this);
			gcmId = GCMRegistrar.getRegistrationId(MainActivity.this);
			System.out.println(gcmId+"SMITA");
			System.out.println("Sender id"+SENDER_ID);
			// An empty id means no registration is stored, so one is requested.
			// GCMRegistrar.register completes asynchronously, so the re-read below can still
			// return an empty string on a first run.
			if (gcmId.equals("")) {
				System.out.println("If");
				GCMRegistrar.register(MainActivity.this, SENDER_ID);
			} else {
				
				System.out.println("Else");
			}
			gcmId = GCMRegistrar.getRegistrationId(MainActivity.this);
			System.out.println(gcmId+"SMITAAFTER");
			
			return gcmId;
		}
	/**
	 * Throws a NullPointerException with no message when reference is null; otherwise it does
	 * nothing.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException();
		}
	}
	
	 /**
	  * Writes the four fields under fixed keys in the "Credentials" file. commit() writes
	  * synchronously, so a getCredentials call made right after sees the new values.
	  */
	 public void saveCredentials(String username,String usermobile,String userfullname,String usercity) {
		  mPrefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		  android.content.SharedPreferences.Editor editor = mPrefs.edit();
		  editor.putString("Username", username); 
		  editor.putString("Usermobile", usermobile); 
		  editor.putString("Userfullname", userfullname); 
		  editor.putString("Usercity", usercity); 
		  System.out.println("saveun "+username);
		  editor.commit(); 
		 
		 }
	 public void saveDate() {
		  // Uses the same "Credentials" file as saveCredentials, so clearCredentials also erases
		  // this Date entry.
		  mPrefsDate = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		  android.content.SharedPreferences.Editor editor = mPrefsDate.edit();
		  editor.putString("Date", datePref); 
		  System.out.println("Date "+datePref);
		  editor.commit(); 
		 
		 }
	 /**
	  * Bridge object whose annotated methods are callable from page scripts. It is also the
	  * ConnectionListener for verification requests, so its callbacks run on the request thread
	  * rather than the UI thread.
	  */
	 public class WebViewJavaScriptInterface implements ConnectionListener{ 
		 
		 /**
		  * The activity passed in from onCreate; used for system services and toasts.
		  */
		 public Context context;
		
		 /** Instantiate the interface and set the context */
		 public WebViewJavaScriptInterface(Context context) { 
		   this.context = context; 
		   
		 } 
	 
		 postRequest postReq;
		 
		 @JavascriptInterface
		 public void setCredentials(String username,String usermobile,String userfullname,String usercity) throws JSONException { 
			 System.out.println("username is"+username);
			   saveCredentials(username, usermobile, userfullname, usercity);
			    
		}
		 
		 @JavascriptInterface
		 public String getCredentials() throws JSONException{ 
			 
			 // Reads the keys that saveCredentials writes; an absent key gives null, and org.json
			 // put drops null values, so missing fields do not appear in the output. For example,
			 // after setCredentials("a","98","A B","Pune") this returns
			 // {"username":"a","usermobile":"98","userfullname":"A B","usercityname":"Pune"},
			 // though key order may vary.
			 mPrefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			 String userName= mPrefs.getString("Username", null);
			  String userMobileNo=mPrefs.getString("Usermobile", null);
			  String userFullName= mPrefs.getString("Userfullname", null);
			  String userCityName= mPrefs.getString("Usercity", null);
			  mPrefs.getString("UserMongo", null);
			  System.out.println("mongoId"+userName);
			  System.out.println("username"+userFullName);
			  System.out.println("usermobile"+userMobileNo);
			
				JSONObject credentials = new JSONObject();
				credentials.put("username", userName);
				credentials.put("usermobile", userMobileNo);
				credentials.put("userfullname", userFullName);
				credentials.put("usercityname", userCityName);
			 
			 
			 String cred=credentials.toString();
			   System.out.println("string cred:"+cred);
			   return cred;
		}
		 
		 @JavascriptInterface
		 public boolean isConnectingToInternet(){
		        // Returns true as soon as any network is CONNECTED. Returns false if the service
		        // or the network list is unavailable, or if no network is connected.
		        ConnectivityManager connectivity = 
		                             (ConnectivityManager)context.getSystemService(
		                              Context.CONNECTIVITY_SERVICE);
		          if (connectivity != null) 
		          {
		              NetworkInfo[] info = connectivity.getAllNetworkInfo();
		              if (info != null) 
		                  for (int i = 0; i < info.length; i++) 
		                      if (info[i].getState() == NetworkInfo.State.CONNECTED)
		                      {
		                          return true;
		                      }
		 
		          }
		          return false;
		}
		 
		 @JavascriptInterface
		 public String dovarificatioJS(String username,String mb) throws JSONException { 
			 System.out.println("In side doVerify");
			 JSONObject parameter = new JSONObject();
				try {
					
					parameter.put("mobilenumber", mb);
					parameter.put("applicationName", getAppName());
					parameter.put("versionCode", getVersionCode());
					parameter.put("deviceId", deviceId());
					parameter.put("gcmId", fetchgcmId());
					System.out.println(parameter+"  do verify parameter");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				doVerify(username, mb);
				return parameter.toString();
			 
		}
		 
		 private void doVerify(String username,String mb)  {
			 System.out.println("In side doVerify");
			 JSONObject parameter = new JSONObject();
				try {
					parameter.put("username", username);
					parameter.put("mobilenumber", mb);
					parameter.put("applicationName", getAppName());
					parameter.put("versionCode", getVersionCode());
					parameter.put("deviceId", deviceId());
					parameter.put("gcmId", fetchgcmId());
					System.out.println(parameter+"  do verify parameter");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Creates a new postRequest for each call, with this object as listener. register
				// returns right after starting the request thread, so resultMobile is not yet
				// updated when this method returns.
				postReq = new postRequest(0 , this);
				System.out.println("postReq.register(parameter.toString(),Holder.Verification);");
				// The whole JSON is posted as a single form field named values to serviceUrl
				// followed by /users/verification.
				postReq.register(parameter.toString(),Holder.Verification);
			 
		}
		 
		 @Override
		 public void connectionSuccessful(JSONArray jsonarray) {
			 data = jsonarray;
			 // Any non-empty docs array counts as a match, and the first document's _id becomes
			 // what getMongo returns. An empty array sets resultMobile to false and leaves
			 // mongoPref and mongoIdFound as they were.
			 resultMobile = jsonarray.length() > 0;
			 if (resultMobile) {
				 mongoPref = jsonarray.optJSONObject(0).optString("_id");
				 mongoIdFound = true;
			 }
		 }
		 
		 @Override
		 public void connectionFailed() {
			 resultMobile = false;
			 // This callback runs on the request thread, so the toast is posted to the UI thread.
			 runOnUiThread(new Runnable() {
				 public void run() {
					 Toast.makeText(context, "Verification failed, please try again later!", Toast.LENGTH_LONG).show();
				 }
			 });
		 }
		 
		 @JavascriptInterface
		 public String getCurrentGpsLocation() throws JSONException {
			 
			    double[] gpsLoc = new double[2];
			    JSONObject data = new JSONObject();
			   
			 LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			    	    
			    Criteria criteria = new Criteria();
			    locationManager.getBestProvider(criteria, false);
			    // Reads only the passive provider's cached fix, so no new location request is made
			    // and the result can be null.
			    Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			 
			    System.out.println("location"+location);
			    // Without a fix the result is "{}"; with one it has Latitude and Logitude keys,
			    // for example {"Latitude":12.9,"Logitude":77.6}.
			    if(location!=null){
			    	
			     GPS_LATITUDE = location.getLatitude();
			     GPS_LONGITUDE = location.getLongitude();
			    
			     gpsLoc[0]=GPS_LATITUDE;
			     gpsLoc[1]=GPS_LATITUDE;
				    
			     System.out.println("GPS locationgps location"+GPS_LATITUDE+"  "+GPS_LONGITUDE);
			     data.put("Latitude", GPS_LATITUDE);
			      
			     
			     data.put("Logitude", GPS_LONGITUDE);
			     System.out.println("value"+data);
			    }
			    
			    return data.toString();
			   }
		 
		 @JavascriptInterface
		 public boolean sendMsg(String uName,String uMobile) throws JSONException{ 
			   
			   // For example, sendMsg("a","98") sends RGB, a space, then
			   // {"u":"a","m":"98","aN":<app name>,"vC":<version code>}.
			   JSONObject postParameter = new JSONObject();
				try {
					postParameter.put("u", uName);
					postParameter.put("m", uMobile);
					postParameter.put("aN", getAppName());
					postParameter.put("vC", getVersionCode());
					
				} catch (JSONException e) { 
					e.printStackTrace();
				}
			   // True means only that the send call did not throw, not that the SMS was delivered.
			   return sendMessage(cellNumber, "RGB"+" "+postParameter.toString());
			
		}
		 
		 @JavascriptInterface
		 public boolean getResult() throws JSONException{ 
			   
			return resultMobile;
		 }
		 
		
		 @JavascriptInterface
		 public String getMongo() throws JSONException{ 
			
			 return mongoPref;
		 }
		 
		 @JavascriptInterface
		 public String getManufacturer() throws JSONException{ 
			 return manufacturer;
		 }
		 
		 @JavascriptInterface
		 public void showToast(String text) throws JSONException{
			 
				 Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
				 toast.show();
		 }
		 
		 @JavascriptInterface
		 public String getJSAppName(){
		    return MainActivity.this.getAppName();
		 }
		 
		 @JavascriptInterface
		 public void clearCredentials(){
		    // clear() empties the whole Credentials file, so the Date written by saveDate is
		    // removed too; commit applies the change synchronously.
		    mPrefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = mPrefs.edit();
		    editor.remove("Username"); 
		    editor.clear();
		    editor.commit();
		 }
		 
	 } 
	
	/**
	 * Static, so it needs no instance. Any exception from the SMS manager is caught and reported
	 * as false; no sent or delivery intents are passed, so true only means the message was handed
	 * off.
	 */
	public static boolean sendMessage(String phoneNo, String content) {
		System.out.println("In side sendMessage");
		
        System.out.println("smsContentToSend"+content);
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNo, null, content, null, null);        
            return true;
        } catch (Exception e) {
            System.out.println("SMS faild, please try again later!");
            e.printStackTrace();
            return false;
        }
    }
	
	/**
	 * Wakes every thread waiting on SPLASH_LOCK. This is a method of the activity, not the
	 * WebViewClient callback of the same name.
	 */
	public void onPageFinished(WebView view, String url) {
        synchronized (SPLASH_LOCK) {
            SPLASH_LOCK.notifyAll();
        }
    }

	 
	}
