/*
 * Shows Convit invitations in a list. Each row gets the inviting nick, a type label from tipus,
 * and the points and filled-seat count as decimal text, while the ranking column is always
 * blanked.
 */
package com.melmelor.butinet;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ArrayAdapterItemConvits extends ArrayAdapter<Convit> {

	List<Convit> data = null;
	Context mContext;
	int layoutResourceId;

	public ArrayAdapterItemConvits(Context context, int layoutResourceId, List<Convit> values) {
		super(context, layoutResourceId, values);
		
		this.layoutResourceId = layoutResourceId;
		this.mContext = context;
		this.data = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;

		// Recycled rows are reused, and every field is rewritten below, including ranking set to
		// "", so no value from an earlier invitation remains.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		
		Convit item = data.get(position);
		((TextView) row.findViewById(R.id.sala)).setText(item.nick);

		// Any tipus other than 0 reads as "Obligada "; both labels keep a trailing space.
		String tipus=item.tipus==0?"Lliure ":"Obligada ";
		((TextView) row.findViewById(R.id.tipus)).setText(tipus);

		((TextView) row.findViewById(R.id.ranking)).setText("");
		 
		((TextView) row.findViewById(R.id.punts)).setText(Integer.toString(item.punts));
		((TextView) row.findViewById(R.id.jugadors)).setText(Integer.toString(item.jugadors));
		
		return row;
	}
}
