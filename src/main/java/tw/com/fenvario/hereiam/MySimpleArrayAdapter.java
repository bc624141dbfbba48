/*
 * Shows each entry of the shared recordInformation list as a row with its brief text, address and
 * a checkbox bound to the entry's bSelected flag. Rows read their data by position from that list.
 * The values array passed to the superclass only sets the row count. Toggling a checkbox writes
 * the flag back into the entry and reports the row's position through the Callback, so setCallback
 * has to run before rows appear.
 */
package tw.com.fenvario.hereiam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MySimpleArrayAdapter extends ArrayAdapter<String> {
	/**
	 * getView always passes a one-element array holding the row position, with 1 as the count.
	 */
	public static interface Callback {
		public void invoke(int[] SelectedIndex, int iSelectedItem);
	}

	static class ViewHolder {
		protected int iIndex;
		protected TextView tvFirstLine = null;
		protected TextView tvSecondLine = null;
		protected ImageView imageView = null;
		protected CheckBox cbMode = null;
	}

	private final Context context;
	private final String[] values;
	private recordInformation mtMyInfo = recordInformation.getInfoObject();
	/**
	 * This is the list object the singleton held at construction. If recordInformation.load later
	 * swaps in a new list, this reference still points to the earlier one.
	 */
	private ArrayList<Information> mtMyInfoList = null;
	private Callback mCallback;

	public MySimpleArrayAdapter(Context context, String[] values) {
		super(context, R.layout.activity_favorite, values);
		this.context = context;
		this.values = values;

		mtMyInfoList = mtMyInfo.getInfoList();
	}

	public void setCallback(Callback Callback) {
		mCallback = Callback;
	}

	/**
	 * Inflates a fresh row on each call and ignores convertView, then binds the row to the entry
	 * at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View rowView = inflater.inflate(R.layout.favorite_list, parent,
		    false);

		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.iIndex = position;

		viewHolder.tvFirstLine = (TextView) rowView.findViewById(R.id.firstLine);
		viewHolder.tvSecondLine = (TextView) rowView.findViewById(R.id.secondLine);
		viewHolder.imageView = (ImageView) rowView.findViewById(R.id.icon);
		viewHolder.cbMode = (CheckBox) rowView.findViewById(R.id.check);
		viewHolder.cbMode
		    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView,
			        boolean isChecked) {
				    // The tag is the Information entry itself, so the flag change lands directly
				    // in the shared list.
				    Information element = (Information) viewHolder.cbMode.getTag();
				    element.bSelected = buttonView.isChecked();
				    int[] iaTmp = {viewHolder.iIndex};
				    mCallback.invoke(iaTmp, 1);
			    }
		    });

		viewHolder.tvFirstLine.setText(mtMyInfoList.get(position).strBrief);
		viewHolder.tvSecondLine.setText(mtMyInfoList.get(position).strAddress);
		viewHolder.imageView.setImageResource(R.drawable.stock_bookmark);
		rowView.setTag(viewHolder);
		// The tag has to be set before setChecked. For an entry that is already selected,
		// setChecked fires the listener, which reads this tag and invokes the callback for this
		// row.
		viewHolder.cbMode.setTag(mtMyInfoList.get(position));
		viewHolder.cbMode.setChecked(mtMyInfoList.get(position).bSelected);

		return rowView;
	}
}
