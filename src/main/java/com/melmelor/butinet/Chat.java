/*
 * Builds one styled chat line, "HH:mm:ss <sender> message", with the time and sender in bold. When
 * the sender is exactly "Servidor", the whole line is coloured red.
 */
package com.melmelor.butinet;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class Chat {
	
	public static SpannableStringBuilder Fer_Chat(String qui, String missatge) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int posicio_inicial=builder.length();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		builder.append(df.format(new GregorianCalendar().getTime()));
		builder.append(" <");
		builder.append(qui);
		builder.append("> ");
		// The bold span ends at length-1, so it covers up to ">" but not the trailing space.
		builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),posicio_inicial,builder.length()-1,0);
		builder.append(missatge);
		if (qui.equals("Servidor")) {
			builder.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)),posicio_inicial,builder.length(),0);
		}
	return builder;
	}
}
