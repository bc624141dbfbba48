/*
 * Lists the location records held by the shared recordInformation object and lets the user select
 * all, select none, delete the selected records, or open a map for a tapped record. The button
 * handlers change selection or contents in recordInformation and then rebuild the list adapter
 * through initialList. onResume re-fetches mtMyInfoList and recomputes which buttons are enabled.
 * Whenever the adapter invokes the callback installed by initialList, updateCtrlDisplay runs
 * again.
 */
package tw.com.fenvario.hereiam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteActivity extends ActionBarActivity {
	private recordInformation		mtMyInfo				= recordInformation.getInfoObject();
	private ArrayList<Information>	mtMyInfoList			= null;
	private ListView				mlvList					= null;
	private Button 					btnSelectAll;
	private Button 					btnClear;
	private Button 					btnSelectNone;
	private MySimpleArrayAdapter.Callback	mCallback;
	/**
	 * The record's coordinates are appended as "lat,lng", so 25.03 and 121.56 give
	 * ...&q=25.03,121.56.
	 */
	private static final String 	PREFIX_SMS				= "https://maps.google.com/maps?z=14&q=";
	private String[]				mExtraMenu;
	private ArrayList<HashMap<String, Object>> mtMyList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		// Enable Up button
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getString(R.string.my_favorite));
		getActionBar().setIcon(R.drawable.stock_bookmark);
		findView();
		setListener();
		// initialList needs findView to have run first, because it sets the adapter on mlvList.
		initialList();
	}

	private void findView(){
		mlvList = (ListView) findViewById(R.id.ListView2);
		btnSelectAll = (Button)findViewById(R.id.button1);
		btnClear = (Button) findViewById(R.id.button2);
		btnSelectNone = (Button)findViewById(R.id.button3);
	}

	private void setListener(){
		mlvList.setOnItemClickListener(listItemClick);
		btnSelectNone.setOnClickListener(selectnoneClick);
		btnSelectAll.setOnClickListener(selectallClick);
		btnClear.setOnClickListener(clearClick);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-fetches the list each time the activity comes to the foreground and updates the
		// buttons; the adapter is not rebuilt here.
		mtMyInfoList = mtMyInfo.getInfoList();
		updateCtrlDisplay();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.favorite, menu);
		return true;
	}
	private View.OnClickListener clearClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Delete, then sync, then rebuild the adapter so the rows match the remaining records.
			mtMyInfo.deleteSelected();
			mtMyInfo.sync();
			initialList();
			updateCtrlDisplay();
		}
	};
	
	/**
	 * Clear and Select None are enabled only when at least one record has bSelected set, and
	 * Select All only when the list is non-empty, so an empty list disables all three.
	 */
	private void updateCtrlDisplay() {
		boolean	bSelectItemed = false;
		int iCnt;
		int iSize = mtMyInfoList.size();
		
		for (iCnt=0; iCnt<iSize; iCnt++) {
			if (mtMyInfoList.get(iCnt).bSelected) {
				bSelectItemed = true;
				break;
			}
		}
		if (bSelectItemed == false) {
			btnClear.setEnabled(false);
			btnSelectNone.setEnabled(false);
		} else {
			btnClear.setEnabled(true);
			btnSelectNone.setEnabled(true);
		}
		
		if (iSize==0) {
			btnSelectAll.setEnabled(false);
		} else {
			btnSelectAll.setEnabled(true);
		}
	}
	
	private View.OnClickListener selectallClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mtMyInfo.selectAll();
			// The adapter is rebuilt to show the new selection, but the button states are not
			// recomputed here.
			initialList();
		}
	};
	
	private View.OnClickListener selectnoneClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mtMyInfo.selectNone();
			initialList();
			// Nothing is selected any more, so Clear is disabled directly; Select None stays
			// enabled until updateCtrlDisplay runs again.
			btnClear.setEnabled(false);
		}
	};
	
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String	StrMessage;
			// position indexes mtMyInfoList directly, so the rows must stay in the same order as
			// the records.
			StrMessage = PREFIX_SMS + Double.toString(mtMyInfoList.get(position).dLantitude) + "," + 
										Double.toString(mtMyInfoList.get(position).dLongitude);

			try
			{
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StrMessage));
				startActivity(myIntent);
			}
			catch (ActivityNotFoundException e)
			{
				// If no app can handle the map URL, the tap only logs the stack trace.
				e.printStackTrace();
			}
		}
		
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button acts like Back, and every other item goes to the superclass.
		boolean bFlag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		default:{
        	bFlag = super.onOptionsItemSelected(item);
        	break;
        }
        }
		return bFlag;
	}
	/**
	 * Holds a callback that ignores its buffer and size arguments and only re-evaluates the button
	 * states.
	 */
	private class SimulateCB {
		public MySimpleArrayAdapter.Callback cbCallback = new MySimpleArrayAdapter.Callback() {
			
			@Override
			public void invoke(int[] iaBuf, int iSize) {
				updateCtrlDisplay();
			}
		};
	}
	
	private void initialList() {
		String[]			strName;
		int					iCnt;
		
		// On the first call from onCreate the list is still null, because onResume has not run
		// yet.
		if (mtMyInfoList == null) {
			mtMyInfoList = mtMyInfo.getInfoList();
		}
		
		// Each row is labelled with its record's strYMD, one label per record in list order.
		strName = new String[mtMyInfoList.size()];
		for (iCnt=0; iCnt<mtMyInfoList.size(); iCnt++) {
			strName[iCnt] = mtMyInfoList.get(iCnt).strYMD;
		}
		
		MySimpleArrayAdapter tMyAdapter = new MySimpleArrayAdapter(this, strName);
		mCallback = new SimulateCB().cbCallback;
		tMyAdapter.setCallback(mCallback);
		for (iCnt=0; iCnt<mtMyInfoList.size(); iCnt++) {
			tMyAdapter.getView(iCnt, null, null);
		}
		mlvList.setAdapter(tMyAdapter);

	}
	
	/**
	 * Maps the first three keys in mExtraMenu to the icon and the two text lines of each
	 * favorite_list row.
	 */
	public SimpleAdapter initAdapter() {
		SimpleAdapter	mSchedule;

		mSchedule = new SimpleAdapter(this, mtMyList, R.layout.favorite_list, mExtraMenu,
				new int[] { R.id.icon, R.id.firstLine, R.id.secondLine });
		
		return mSchedule;
	}
}
