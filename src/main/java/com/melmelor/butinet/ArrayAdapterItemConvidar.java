/*
 * Renders users like the plain user list, but a user whose estat is positive gets a bracketed nick
 * and a hidden text view, so only users with estat 0 or below show any text.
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

public class ArrayAdapterItemConvidar extends ArrayAdapter<Usuari> {

	List<Usuari> data = null;
	Context mContext;
	int layoutResourceId;

	
	public ArrayAdapterItemConvidar(Context context, int layoutResourceId, List<Usuari> values) {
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
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
		}
		Usuari item = data.get(position);
		
		TextView sala = (TextView) row.findViewById(R.id.textViewItem);
		String nick;
		if (item.op==1) nick="@"+item.nick;
		else nick=item.nick;
		
		// Visibility is set in both branches because rows are recycled, and a row hidden for one
		// user would otherwise stay hidden when it is reused for another.
		if (item.estat>0) {
				sala.setVisibility(View.GONE);
				nick="["+nick+"]";
		} else {
			sala.setVisibility(View.VISIBLE);
		}
		sala.setText(nick);
		
		return row;
	}
}
