package tw.com.fenvario.hereiam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void cleanList() {
		recordInformation.getInfoObject().clear();
	}

	@Test
	public void startsAsLauncherSearchingForGps() throws Exception {
		MainActivity activity = Launcher.start();

		TextView status = activity.findViewById(R.id.gps_status);
		assertEquals(activity.getString(R.string.GPS_Searching), status.getText().toString());
		assertEquals(0xFFFF0000, status.getCurrentTextColor());
		assertFalse(activity.findViewById(R.id.Send_SMS).isEnabled());
		assertFalse(activity.findViewById(R.id.button1).isEnabled());
	}
}
