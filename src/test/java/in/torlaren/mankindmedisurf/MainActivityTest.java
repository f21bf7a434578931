/*
 * Checks how MainActivity sets up its WebView and how the clients it installs react, by calling
 * those clients' callbacks directly as the WebView would. Each test launches a fresh activity
 * through Start.launch, then feeds alerts, finished pages, link clicks or load errors to the
 * WebChromeClient or WebViewClient. It checks what gets loaded, started or shown. Dialog buttons
 * post their work to the main looper, so tests idle it before checking the outcome.
 */
package in.torlaren.mankindmedisurf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startLoadsRegisterPageAddsBridgeAndKeepsPushId() throws Exception {
		MainActivity activity = Start.launch();
		ShadowWebView webView = shadowOf(activity.indexWebView);
		assertEquals("file:///android_asset/www/register.html", webView.getLastLoadedUrl());
		assertTrue(webView.getJavascriptInterface("JSInterface") instanceof MainActivity.WebViewJavaScriptInterface);
		// The second launch must report the same push id as the first, so a stored id is reused
		// instead of a new one being issued.
		assertFalse(activity.gcmId.isEmpty());
		assertEquals(activity.gcmId, Start.launch().gcmId);
	}

	@Test
	public void pageAlertShowsDialogAndOkConfirms() throws Exception {
		MainActivity activity = Start.launch();
		boolean[] confirmed = {false};
		// The JsResult's receiver stores confirm or cancel in a one-element array, because the
		// lambda can only capture effectively final locals.
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		// Returning true tells the WebView that the app shows the alert itself, here as an
		// AlertDialog.
		assertTrue(shadowOf(activity.indexWebView).getWebChromeClient().onJsAlert(activity.indexWebView, "file:///android_asset/www/register.html", "Please enter your mobile number", result));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please enter your mobile number", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The OK click only takes effect once the main looper runs the posted work, so the looper
		// is idled before the result is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);
	}

	@Test
	public void backKeyQuitsOnRegisterPageAndGoesBackElsewhere() throws Exception {
		MainActivity activity = Start.launch();
		// Back is pressed once before any page has reported finishing; nothing is asserted, but it
		// must not throw.
		activity.onBackPressed();
		String page = new String(activity.getAssets().open("www/register.html").readAllBytes(), StandardCharsets.UTF_8);
		// The DOTALL regex keeps only the text inside <title>, so the test reports exactly the
		// title the real register page carries; without a title tag the whole page would be kept
		// unchanged.
		String title = page.replaceAll("(?s).*<title>(.*)</title>.*", "$1");
		finishPage(activity, title);
		activity.onBackPressed();
		// On the register page, back opens a quit dialog, and its OK button finishes the activity.
		AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		activity = Start.launch();
		// Two history entries give goBack a page to return to.
		shadowOf(activity.indexWebView).pushEntryToHistory("file:///android_asset/www/register.html");
		shadowOf(activity.indexWebView).pushEntryToHistory("file:///android_asset/www/page.html");
		// A title other than the register page's makes back step through history instead of asking
		// to quit.
		finishPage(activity, "Profile");
		activity.onBackPressed();
		assertEquals("file:///android_asset/www/register.html", activity.indexWebView.getUrl());
		assertFalse(activity.isFinishing());
	}

	/**
	 * The shadow WebView has no title of its own, so onPageFinished is handed a throwaway WebView
	 * whose getTitle returns the given string; the URL passed along is always the same.
	 */
	private static void finishPage(MainActivity activity, String title) {
		WebView titled = new WebView(activity) {
			@Override
			public String getTitle() {
				return title;
			}
		};
		shadowOf(activity.indexWebView).getWebViewClient().onPageFinished(titled, "file:///android_asset/www/page.html");
	}

	@Test
	public void remoteLinksOpenInBrowserNotInBridgedWebView() throws Exception {
		MainActivity activity = Start.launch();
		WebViewClient client = shadowOf(activity.indexWebView).getWebViewClient();
		// Local asset URLs return false so the WebView loads them itself; remote ones return true
		// and are started as a separate activity carrying the URI.
		assertFalse(client.shouldOverrideUrlLoading(activity.indexWebView, "file:///android_asset/noNet.html"));
		assertTrue(client.shouldOverrideUrlLoading(activity.indexWebView, "https://example.com/"));
		assertEquals(Uri.parse("https://example.com/"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void pageThatCannotLoadShowsOfflinePage() throws Exception {
		MainActivity activity = Start.launch();
		// A host lookup error on a remote page makes the client load noNet.html from the assets
		// instead.
		shadowOf(activity.indexWebView).getWebViewClient().onReceivedError(activity.indexWebView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://backend.example/");
		assertEquals("file:///android_asset/noNet.html", shadowOf(activity.indexWebView).getLastLoadedUrl());
		// Opening the asset throws IOException if noNet.html is missing, so the page loaded above
		// must exist.
		activity.getAssets().open("noNet.html").close();
	}

	@Test
	public void footerIsFoundAndHidden() throws Exception {
		MainActivity activity = Start.launch();
		Navigation navigation = new Navigation(activity);
		// setfooterView runs before hidePending; the check then reads the footer by its id.
		navigation.setfooterView();
		navigation.hidePending();
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutFooter).getVisibility());
	}
}
