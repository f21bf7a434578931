/*
 * Runs the bridge's verification call against a local HTTP backend started fresh for each test.
 * setUp points Holder.serviceUrl at that backend before launching, so the launched activity posts
 * there. tearDown stops the backend and restores the URL and MainActivity's static result fields,
 * which outlive each activity. The request finishes off the test thread, so verify polls
 * MainActivity.resultMobile and then reads the returned id through getMongo.
 */
package in.torlaren.mankindmedisurf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.StubBackend;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

	/**
	 * Captured when the instance is built, before setUp overwrites it, so tearDown can put the
	 * original URL back.
	 */
	private final String serviceUrl = Holder.serviceUrl;
	private StubBackend backend;
	private MainActivity activity;
	private MainActivity.WebViewJavaScriptInterface bridge;

	@Before
	public void setUp() throws Exception {
		backend = new StubBackend();
		Holder.serviceUrl = backend.url();
		activity = Start.launch();
		bridge = (MainActivity.WebViewJavaScriptInterface) shadowOf(activity.indexWebView).getJavascriptInterface("JSInterface");
	}

	@After
	public void tearDown() {
		backend.stop();
		Holder.serviceUrl = serviceUrl;
		MainActivity.resultMobile = false;
		MainActivity.mongoPref = null;
	}

	private String verify(String name, String mobile) throws Exception {
		// Reset before each call so the wait below sees this call finish, not an earlier one.
		MainActivity.resultMobile = false;
		// The call returns at once with the request values, including the mobile number it was
		// given.
		assertEquals(mobile, new JSONObject(bridge.dovarificatioJS(name, mobile)).getString("mobilenumber"));
		await(() -> MainActivity.resultMobile);
		return bridge.getMongo();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 500 times at 20 ms, about 10 seconds; the assert afterwards fails the test
		// on timeout.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void verificationReachesBackendAndItsIdComesBack() throws Exception {
		String first = verify("asha", "9800000001");
		assertTrue(bridge.getResult());
		assertFalse(first.isEmpty());
		assertNotEquals(first, verify("ravi", "9800000002"));
		// A different number gets a different id, and the first number gets its first id back.
		assertEquals(first, verify("asha", "9800000001"));
	}

	@Test
	public void emptyMobileNumberClearsResult() throws Exception {
		verify("asha", "9800000001");
		bridge.dovarificatioJS("asha", "");
		// An empty mobile number empties activity.data, and after that the result reads false.
		await(() -> activity.data.length() == 0);
		assertFalse(bridge.getResult());
	}

	@Test
	public void unreachableBackendIsReportedAndClearsResult() throws Exception {
		verify("asha", "9800000001");
		backend.stop();
		bridge.dovarificatioJS("asha", "9800000001");
		await(() -> {
			// The failure toast is posted to the main looper, so each poll idles it before looking
			// for a toast.
			shadowOf(Looper.getMainLooper()).idle();
			return ShadowToast.getTextOfLatestToast() != null;
		});
		assertFalse(bridge.getResult());
	}
}
