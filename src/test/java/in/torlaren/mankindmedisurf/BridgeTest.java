/*
 * Tests the JavaScript bridge object that MainActivity registers on its WebView under the name
 * "JSInterface", by calling its methods directly as page script would. setUp launches the activity
 * from its launch intent and pulls the bridge back out of the shadow WebView. Each test drives a
 * system service (connectivity, location, SMS, toasts) through its Robolectric shadow and checks
 * the bridge's JSON strings or side effects against it. The date test writes a static field of
 * MainActivity and resets it afterwards.
 */
package in.torlaren.mankindmedisurf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.SmsManager;
import android.widget.Toast;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	private MainActivity activity;
	private MainActivity.WebViewJavaScriptInterface bridge;

	@Before
	public void setUp() throws Exception {
		activity = Start.launch();
		// The cast fails if the object registered under "JSInterface" is of another type.
		bridge = (MainActivity.WebViewJavaScriptInterface) shadowOf(activity.indexWebView).getJavascriptInterface("JSInterface");
	}

	@Test
	public void credentialsAreSavedReadBackAndCleared() throws Exception {
		bridge.setCredentials("asha", "9800000001", "Asha Rao", "Pune");
		// The second call replaces the first rather than adding to it, so the read below must
		// return only the latest four values.
		bridge.setCredentials("ravi", "9800000002", "Ravi Das", "Goa");
		JSONObject credentials = new JSONObject(bridge.getCredentials());
		assertEquals("ravi", credentials.getString("username"));
		assertEquals("9800000002", credentials.getString("usermobile"));
		assertEquals("Ravi Das", credentials.getString("userfullname"));
		assertEquals("Goa", credentials.getString("usercityname"));
		bridge.clearCredentials();
		// After clearing, the bridge returns the empty JSON object "{}", not null or an empty
		// string.
		assertEquals("{}", bridge.getCredentials());
	}

	@Test
	public void networkCheckFollowsConnectedNetwork() {
		// Robolectric starts with the default network active, so the check is true before anything
		// is changed.
		assertTrue(bridge.isConnectingToInternet());
		// Marking the shadow's default network inactive is enough to turn the check false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		assertFalse(bridge.isConnectingToInternet());
	}

	@Test
	public void gpsPositionIsLastKnownPassiveLocation() throws Exception {
		// With no last known location for any provider yet, the bridge answers "{}".
		assertEquals("{}", bridge.getCurrentGpsLocation());
		Location location = new Location(LocationManager.PASSIVE_PROVIDER);
		location.setLatitude(18.52);
		location.setLongitude(73.85);
		// Only the passive provider is given a fix, so the position below can only have come from
		// it.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location);
		JSONObject position = new JSONObject(bridge.getCurrentGpsLocation());
		assertEquals(18.52, position.getDouble("Latitude"), 0);
		// The key is "Logitude" as the bridge writes it; a delta of 0 means the coordinates pass
		// through unrounded.
		assertEquals(73.85, position.getDouble("Logitude"), 0);
	}

	@Test
	public void registrationSmsGoesToCellNumber() throws Exception {
		bridge.sendMsg("asha", "9800000001");
		// The shadow SmsManager records the parameters of the last text sent through the default
		// manager.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(activity.cellNumber, sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith("RGB "));
		// The text is "RGB " followed by JSON; substring(4) drops those four characters, letters
		// and space, so the rest parses as an object.
		JSONObject values = new JSONObject(sms.getText().substring(4));
		assertEquals("asha", values.getString("u"));
		assertEquals("9800000001", values.getString("m"));
		assertEquals("Mankind Medisurf", values.getString("aN"));
		assertEquals(1, values.getInt("vC"));
	}

	@Test
	public void deviceFactsAreMakerAndLabel() throws Exception {
		assertEquals(Build.MANUFACTURER, bridge.getManufacturer());
		assertEquals("Mankind Medisurf", bridge.getJSAppName());
	}

	@Test
	public void toastShowsTextLong() throws Exception {
		bridge.showToast("Registered");
		assertEquals("Registered", ShadowToast.getTextOfLatestToast());
		// Besides the text, the toast must be shown with LENGTH_LONG.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void dateIsSavedInCredentials() {
		// datePref is static, so it is set directly here and set back to null at the end so it
		// cannot leak into later tests.
		MainActivity.datePref = "17-12-2026";
		activity.saveDate();
		// saveDate writes the value under the key "Date" in the MainActivity.PREFS preferences
		// file.
		assertEquals("17-12-2026", activity.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE).getString("Date", null));
		MainActivity.datePref = null;
	}
}
