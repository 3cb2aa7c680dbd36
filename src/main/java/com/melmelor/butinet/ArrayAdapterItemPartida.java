/*
 * Lists LPartida games. Each row shows the room name, a type label from tipus, an "R" mark for
 * ranked games, and the points and player counts as decimal text.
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

public class ArrayAdapterItemPartida extends ArrayAdapter<LPartida> {

	List<LPartida> data = null;
	Context mContext;
	int layoutResourceId;

	public ArrayAdapterItemPartida(Context context, int layoutResourceId, List<LPartida> values) {
		super(context, layoutResourceId, values);
		
		this.layoutResourceId = layoutResourceId;
		this.mContext = context;
		this.data = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;

		// The context must be an Activity for this cast to succeed.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		
		LPartida item = data.get(position);
		((TextView) row.findViewById(R.id.sala)).setText(item.sala);

		String tipus=item.tipus==0?"Lliure ":"Obligada ";
		((TextView) row.findViewById(R.id.tipus)).setText(tipus);

		TextView ranking = (TextView) row.findViewById(R.id.ranking);
		// Any positive ranquing shows "R", and zero or below clears it; the clear matters because
		// a recycled row may still carry the mark of an earlier game.
		if (item.ranquing>0) ranking.setText("R");
		else ranking.setText("");
		 
		((TextView) row.findViewById(R.id.punts)).setText(Integer.toString(item.punts));
		((TextView) row.findViewById(R.id.jugadors)).setText(Integer.toString(item.jugadors));
		
		return row;
	}
}
