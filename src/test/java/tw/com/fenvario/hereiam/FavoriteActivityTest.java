/*
 * Checks the favourites screen that the side menu's second row opens: its action bar, one row per
 * saved place in order, the map link a row tap opens, and how the Select All, Clear and Select
 * None buttons follow the check boxes. Each test puts places in the shared list. Then open()
 * starts the launcher activity, taps the menu row and builds FavoriteActivity from the intent that
 * tap started. Helpers idle the main looper after each action, so posted list and button work has
 * run before any assertion.
 */
package tw.com.fenvario.hereiam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
	/**
	 * The activities read their places from this object, as the row checks show, and tests read it
	 * back after a restart to see what was saved.
	 */
	private final recordInformation mtMyInfo = recordInformation.getInfoObject();
	private FavoriteActivity activity;
	private ListView list;

	@Before
	public void cleanList() {
		// Emptied before each test, so each one sees exactly the places it adds.
		mtMyInfo.clear();
	}

	/** Saves one place per brief, then opens the favourites screen from the side menu. */
	private void open(String... briefs) throws Exception {
		MainActivity main = Launcher.start();
		for (int i = 0; i < briefs.length; i++) {
			Information tInfo = new Information();
			tInfo.strBrief = briefs[i];
			tInfo.strAddress = "Address " + briefs[i];
			// Place i sits at 25+i, 121+i, so the second place, "b", lands at 26.0, 122.0 once
			// printed as doubles.
			tInfo.dLantitude = 25 + i;
			tInfo.dLongitude = 121 + i;
			mtMyInfo.add(tInfo);
		}
		SideMenuTest.tapMenuRow(main, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Built from the intent the menu tap started, and only after every place was added, so
		// setup() shows all of them.
		activity = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
		list = activity.findViewById(R.id.ListView2);
	}

	private View row(int i) {
		// Idling first runs posted layout work, since getChildAt returns only children the list
		// has laid out.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i);
	}

	private CheckBox check(int i) {
		return row(i).findViewById(R.id.check);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The arguments follow button1, button2 and button3 in that order: Select All, Clear, Select
	 * None.
	 */
	private void assertButtons(boolean bSelectAll, boolean bClear, boolean bSelectNone) {
		assertEquals(bSelectAll, activity.findViewById(R.id.button1).isEnabled());
		assertEquals(bClear, activity.findViewById(R.id.button2).isEnabled());
		assertEquals(bSelectNone, activity.findViewById(R.id.button3).isEnabled());
	}

	@Test
	public void opensWithActionBarAndOneRowPerPlaceInOrder() throws Exception {
		open("a", "b");

		ActionBar bar = activity.getActionBar();
		assertEquals(activity.getString(R.string.my_favorite), bar.getTitle().toString());
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertEquals(2, list.getCount());
		for (int i = 0; i < 2; i++) {
			String brief = i == 0 ? "a" : "b";
			assertEquals(brief, ((TextView) row(i).findViewById(R.id.firstLine)).getText().toString());
			assertEquals("Address " + brief, ((TextView) row(i).findViewById(R.id.secondLine)).getText().toString());
			assertNotNull(((ImageView) row(i).findViewById(R.id.icon)).getDrawable());
			assertFalse(check(i).isChecked());
		}
		// With places listed but none checked, only Select All is on.
		assertButtons(true, false, false);
	}

	@Test
	public void emptyListDisablesAllButtons() throws Exception {
		open();
		assertEquals(0, list.getCount());
		assertButtons(false, false, false);
	}

	@Test
	public void rowTapOpensMapsLinkOfThatPlace() throws Exception {
		open("a", "b");
		// Row 1 is "b" at 26.0, 122.0, which becomes q=26.0,122.0 with zoom 14 in the link.
		list.performItemClick(row(1), 1, 1);

		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("https://maps.google.com/maps?z=14&q=26.0,122.0", map.getDataString());
	}

	@Test
	public void checkBoxesTurnClearAndSelectNoneOnAndOff() throws Exception {
		open("a", "b");
		check(0).performClick();
		// Clear and Select None stay on while at least one box is checked: after checking row 0,
		// after both, after only row 1. Unchecking the last one turns them off.
		assertButtons(true, true, true);
		check(1).performClick();
		check(0).performClick();
		assertButtons(true, true, true);
		check(1).performClick();
		assertButtons(true, false, false);
	}

	@Test
	public void selectAllChecksEveryRowAndSelectNoneUnchecksThem() throws Exception {
		open("a", "b");
		click(R.id.button1);
		assertTrue(check(0).isChecked());
		assertTrue(check(1).isChecked());
		assertButtons(true, true, true);

		click(R.id.button3);
		assertFalse(check(0).isChecked());
		assertFalse(check(1).isChecked());
		assertFalse(activity.findViewById(R.id.button2).isEnabled());
	}

	@Test
	public void clearRemovesCheckedPlacesAndSavesTheRest() throws Exception {
		open("a", "b", "c");
		check(0).performClick();
		// Rows 0 and 2 are "a" and "c", so Clear should leave only "b".
		check(2).performClick();
		click(R.id.button2);

		assertEquals(1, list.getCount());
		assertEquals("b", ((TextView) row(0).findViewById(R.id.firstLine)).getText().toString());
		assertButtons(true, false, false);

		// Emptying the list and starting the launcher again shows that Clear wrote the remaining
		// place to storage, since only that reload can bring "b" back.
		mtMyInfo.clear();
		Launcher.start();
		assertEquals(1, mtMyInfo.getInfoList().size());
		assertEquals("b", mtMyInfo.getInfoList().get(0).strBrief);
	}

	@Test
	public void upFinishes() throws Exception {
		open("a");
		// The action bar's Up arrow reaches the activity as android.R.id.home.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
