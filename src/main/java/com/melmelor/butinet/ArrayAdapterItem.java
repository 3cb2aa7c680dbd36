/*
 * Renders a list of Usuari entries as single text rows. The adapter keeps the caller's list and,
 * for each position, fills the row's text view with the user's nick, prefixed with "@" when op is
 * 1 and wrapped in brackets when estat is positive.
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

public class ArrayAdapterItem extends ArrayAdapter<Usuari> {

	List<Usuari> data = null;
	Context mContext;
	int layoutResourceId;

	
	public ArrayAdapterItem(Context context, int layoutResourceId, List<Usuari> values) {
		super(context, layoutResourceId, values);
		this.layoutResourceId = layoutResourceId;
		this.mContext = context;
		this.data = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;

		if (row == null) {
			// The context must be an Activity, or this cast throws; a new row is inflated only
			// when no recycled view is passed in.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
		}
		Usuari item = data.get(position);
		
		TextView sala = (TextView) row.findViewById(R.id.textViewItem);
		String nick;
		if (item.op==1) nick="@"+item.nick;
		else nick=item.nick;
		// Example: op 1, nick "x" and estat 2 give "[@x]".
		sala.setText(item.estat>0?"["+nick+"]":nick);
		
		return row;
	}
}
