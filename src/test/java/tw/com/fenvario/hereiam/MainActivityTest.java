/*
 * Checks the main screen with two shadows standing in for the phone's geocoder and SMS service.
 * Covered are the startup state while GPS is searching, the settings prompt when GPS is off, and
 * how a fix fills position, status and address. Also covered is what the SMS and map buttons and
 * the two text fields do once a fix is in. Tests start the activity through Launcher and feed it a
 * position with fix(), which also waits for the lookup threads. Then they read views, started
 * intents, toasts and the shadow SMS manager.
 */
package tw.com.fenvario.hereiam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.PhoneGeocoder.class, MainActivityTest.PhoneSms.class})
public class MainActivityTest {
	static final String ADDRESS = "1 Harbour Road";
	// The link expected for the fix at 25.5, 121.25 that these tests give, at zoom 14.
	static final String LINK = "https://maps.google.com/maps?z=14&q=25.5,121.25";

	/** The phone's geocoder: one address for any position; it notes a call on the main thread, where its network wait would freeze the screen. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		/**
		 * Static, so it keeps its value from test to test; because of |=, one main-thread call
		 * among several still leaves it true.
		 */
		static boolean calledOnMainThread;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			calledOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
			Address address = new Address(Locale.US);
			address.setAddressLine(0, ADDRESS);
			return Collections.singletonList(address);
		}
	}

	/** The phone's SMS service: a message short enough for one part stays whole. */
	@Implements(SmsManager.class)
	public static class PhoneSms extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			// Copied into an ArrayList because the method must return that type, and singletonList
			// gives an unmodifiable list of another class.
			return new ArrayList<>(Collections.singletonList(text));
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();
	private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void cleanList() {
		// Empties the shared place list, so places added by one test can't reach another.
		recordInformation.getInfoObject().clear();
	}

	/** Gives a GPS fix and lets the address lookups that it starts answer on the main looper. */
	static void fix(double lat, double lng) throws InterruptedException {
		// Snapshot of the live threads, used afterwards to tell which threads the fix started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
		// The first idle delivers the fix to the listener on the main looper, which sets off the
		// address lookup.
		shadowOf(Looper.getMainLooper()).idle();
		// Each thread that wasn't alive before is joined for at most 5 seconds, so a hung lookup
		// costs time instead of hanging the test; threads that already ended aren't in the set.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread)) thread.join(5000);
		// The second idle runs what the finished lookups posted back to the main thread, before
		// the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startsAsLauncherSearchingForGps() throws Exception {
		MainActivity activity = Launcher.start();

		TextView status = activity.findViewById(R.id.gps_status);
		assertEquals(activity.getString(R.string.GPS_Searching), status.getText().toString());
		// Opaque red in Android's ARGB colour packing.
		assertEquals(0xFFFF0000, status.getCurrentTextColor());
		assertEquals(activity.getString(R.string.latitude_value), text(activity, R.id.latitude));
		assertEquals(activity.getString(R.string.address), text(activity, R.id.address));
		assertEquals(activity.getString(R.string.extra_msg_default), text(activity, R.id.extra_sms));
		assertFalse(activity.findViewById(R.id.Send_SMS).isEnabled());
		assertFalse(activity.findViewById(R.id.button1).isEnabled());
		// The activity itself is the registered location listener.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(activity));
		// The polling loop has its next tick scheduled.
		assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
	}

	@Test
	public void gpsOffAsksForLocationSettings() throws Exception {
		// Turned off before the start, so startup already finds GPS off.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity activity = Launcher.start();

		assertEquals(activity.getString(R.string.turn_on_GPS_or_network_locator), ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		// With GPS off, nothing is registered for updates.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void fixShowsItsPositionAndAddress() throws Exception {
		MainActivity activity = Launcher.start();
		// Reset here because the flag is static and only ever turns true.
		PhoneGeocoder.calledOnMainThread = false;
		fix(25.5, 121.25);

		// The lookup must have run off the main thread.
		assertFalse(PhoneGeocoder.calledOnMainThread);
		assertEquals("25.5", text(activity, R.id.latitude));
		assertEquals("121.25", text(activity, R.id.longitude));
		assertEquals(activity.getString(R.string.GPS_OK), text(activity, R.id.gps_status));
		assertEquals(ADDRESS, text(activity, R.id.address));
		assertTrue(activity.findViewById(R.id.Send_SMS).isEnabled());
		assertTrue(activity.findViewById(R.id.button1).isEnabled());
		assertTrue(activity.findViewById(R.id.mobile_number).isFocusableInTouchMode());
		// The fix itself reaches the screen: no turn_on_GPS toast.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void fixWithoutNetworkKeepsAddressPlaceholder() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the address keeps its placeholder and the map button stays off,
		// but the SMS button still turns on.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Launcher.start();
		fix(25.5, 121.25);

		assertEquals(activity.getString(R.string.address), text(activity, R.id.address));
		assertFalse(activity.findViewById(R.id.button1).isEnabled());
		assertTrue(activity.findViewById(R.id.Send_SMS).isEnabled());
	}

	@Test
	public void pauseRemovesUpdatesAndResumeRegistersThem() throws Exception {
		ActivityController<MainActivity> controller = Launcher.controller();
		// pause() drops the activity as listener, and resume() adds it back.
		MainActivity activity = controller.pause().get();
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(activity));
		controller.resume();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(activity));
	}

	@Test
	public void sendSmsToFullNumberSendsTextWithMapLink() throws Exception {
		MainActivity activity = Launcher.start();
		fix(25.5, 121.25);
		EditText number = activity.findViewById(R.id.mobile_number);
		number.setText("0912345678");
		activity.findViewById(R.id.Send_SMS).performClick();

		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0912345678", sent.getDestinationAddress());
		// The text is the default extra message, one space, then the map link.
		assertEquals(activity.getString(R.string.extra_msg_default) + " " + LINK, sent.getText());
		assertEquals(activity.getString(R.string.sms_transfer_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendSmsWithoutNumberOpensComposer() throws Exception {
		MainActivity activity = Launcher.start();
		fix(25.5, 121.25);
		((EditText) activity.findViewById(R.id.mobile_number)).setText("");
		activity.findViewById(R.id.Send_SMS).performClick();

		Intent composer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, composer.getAction());
		assertEquals("smsto:", composer.getDataString());
		assertEquals(activity.getString(R.string.extra_msg_default) + " " + LINK, composer.getStringExtra("sms_body"));
	}

	@Test
	public void mapButtonOpensMapsLinkOfFix() throws Exception {
		MainActivity activity = Launcher.start();
		fix(25.5, 121.25);
		// On this screen button1 is the map button, and it opens the fix's link.
		activity.findViewById(R.id.button1).performClick();

		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals(LINK, map.getDataString());
	}

	@Test
	public void focusPrefillsNumberAndClearsExtraText() throws Exception {
		MainActivity activity = Launcher.start();
		fix(25.5, 121.25);
		EditText number = activity.findViewById(R.id.mobile_number);
		EditText extra = activity.findViewById(R.id.extra_sms);

		// Focusing the number field fills in "09"; focusing the extra field then clears its
		// default text.
		assertTrue(number.requestFocus());
		assertEquals("09", number.getText().toString());
		assertTrue(extra.requestFocus());
		assertEquals("", extra.getText().toString());
	}
}
