/*
 * Checks the side menu that the action bar's home button toggles on the main screen, and its four
 * rows. Add favourite saves the current fix to a file that is read back at the next start. My
 * favourite starts FavoriteActivity. About shows a dialog with the version name. Exit asks before
 * finishing. pressHome and tapMenuRow are also used by FavoriteActivityTest, which reaches its
 * screen through row 1. The shared place list is emptied before each test.
 */
package tw.com.fenvario.hereiam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
	/**
	 * Read back after a restart to see what add favourite wrote to storage.
	 */
	private final recordInformation mtMyInfo = recordInformation.getInfoObject();

	@Before
	public void cleanList() {
		mtMyInfo.clear();
	}

	/** Presses the action bar's home button, which toggles the side menu, and returns the menu. */
	static ListView pressHome(MainActivity activity) {
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// Idles so the toggle has taken effect before the menu is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(R.id.ListView1);
	}

	/** Opens the side menu and taps row iRow. */
	static void tapMenuRow(MainActivity activity, int iRow) {
		ListView menu = pressHome(activity);
		// Passes the row's own view, with iRow as both position and id.
		menu.performItemClick(menu.getChildAt(iRow), iRow, iRow);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeButtonTogglesMenuOfFourRows() throws Exception {
		MainActivity activity = Launcher.start();
		// At start the menu is in the layout but not shown.
		assertFalse(activity.findViewById(R.id.ListView1).isShown());

		ListView menu = pressHome(activity);
		assertTrue(menu.isShown());
		// Rows in order: add favourite, my favourite, about, exit.
		assertEquals(4, menu.getChildCount());
		int[] titles = {R.string.add_favorite, R.string.my_favorite, R.string.about, R.string.exit};
		for (int i = 0; i < 4; i++) {
			View row = menu.getChildAt(i);
			assertEquals(activity.getString(titles[i]), ((TextView) row.findViewById(R.id.ItemTitle)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.ItemImage)).getDrawable());
		}

		// A second press closes the menu again.
		assertFalse(pressHome(activity).isShown());
	}

	@Test
	public void addFavouriteSavesEntriesReadBackOnNextStart() throws Exception {
		MainActivity activity = Launcher.start();
		MainActivityTest.fix(25.5, 121.25);
		((EditText) activity.findViewById(R.id.mobile_number)).setText("0912345678");
		// Date and time are taken just before the save, in the yyyyMMdd and HHmm forms the entry's
		// strYMD and strTime are expected to have.
		String strToday = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String strNow = new SimpleDateFormat("HHmm").format(new Date());
		tapMenuRow(activity, 0);
		// A row tap closes the menu, so the next tapMenuRow's home press opens it again instead of
		// closing it.
		assertFalse(activity.findViewById(R.id.ListView1).isShown());
		((EditText) activity.findViewById(R.id.extra_sms)).setText("second");
		tapMenuRow(activity, 0);
		// Both saves went to info.data in the app's files directory.
		assertTrue(new File(activity.getFilesDir(), "info.data").isFile());

		// After clearing, the list can only come back from the file, as two entries in save order.
		mtMyInfo.clear();
		Launcher.start();
		ArrayList<Information> list = mtMyInfo.getInfoList();
		assertEquals(2, list.size());
		Information first = list.get(0);
		assertEquals(strToday, first.strYMD);
		assertEquals(strNow, first.strTime);
		assertEquals(25.5, first.dLantitude, 0);
		assertEquals(121.25, first.dLongitude, 0);
		// The first entry keeps the placeholder address and takes the default extra text as its
		// brief; the second takes "second".
		assertEquals(activity.getString(R.string.address), first.strAddress);
		assertEquals(activity.getString(R.string.extra_msg_default), first.strBrief);
		assertEquals("0912345678", first.strPhoneNumber);
		assertEquals("second", list.get(1).strBrief);
	}

	@Test
	public void myFavouriteStartsFavoriteActivity() throws Exception {
		MainActivity activity = Launcher.start();
		tapMenuRow(activity, 1);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FavoriteActivity.class.getName(), started.getComponent().getClassName());
		// A non-null match shows the manifest declares FavoriteActivity.
		assertNotNull(activity.getPackageManager().resolveActivity(started, 0));
	}

	@Test
	public void aboutShowsBriefAndVersionName() throws Exception {
		MainActivity activity = Launcher.start();
		tapMenuRow(activity, 2);

		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the brief text followed directly by the version name "1.0".
		assertEquals(activity.getString(R.string.brief) + "1.0", shadowOf(about).getMessage().toString());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(about.isShowing());
	}

	@Test
	public void exitAsksThenFinishesOnYesOnly() throws Exception {
		MainActivity activity = Launcher.start();
		tapMenuRow(activity, 3);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.sure_exit), shadowOf(confirm).getMessage().toString());
		// No closes the dialog and leaves the activity running.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertFalse(activity.isFinishing());

		// The first tap closed the menu, so this opens it again; Yes then finishes the activity.
		tapMenuRow(activity, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
