/*
 * Lays out a row of card-sized choices centred in a container, five when tipus is 1 and six
 * otherwise. It draws them through the parent view and maps a touch to the chosen index.
 */
package com.melmelor.butinet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class DialegTriomf {
	private Rect dialeg_triomf_rect;
	private Rect[] dialeg_triomf_opcio=new Rect[6];
	AnimatedViewJoc parent;
	int opcions;
	
	public DialegTriomf(AnimatedViewJoc parent,Rect container,int carta_escalar_x, int carta_escalar_y,int tipus) {
		this.parent=parent;
		int unit=carta_escalar_x/10;
		Rect rect=new Rect();
		
		if (tipus==1) opcions=5; else opcions=6;

		int dialeg_width,dialeg_heigh;
		// Each card gets one unit of margin before it, plus one unit after the last card: six
		// cards 100 wide give 600 + 7×10 = 670.
		dialeg_width=opcions*carta_escalar_x+(opcions+1)*unit;
		dialeg_heigh=carta_escalar_y+unit*2;
		
		dialeg_triomf_rect = new Rect();
		dialeg_triomf_rect.left = (container.right - container.left) / 2 - dialeg_width / 2;
		dialeg_triomf_rect.right = dialeg_triomf_rect.left + dialeg_width;
		dialeg_triomf_rect.top = (container.bottom - container.top) / 2 - dialeg_heigh / 2;
		dialeg_triomf_rect.bottom = dialeg_triomf_rect.top + dialeg_heigh;		
		rect.top=dialeg_triomf_rect.top+unit;
		rect.bottom=rect.top+carta_escalar_y;
		for (int n=0;n<opcions;n++) {
			// Option n starts at left + unit + n×(width + unit); for example, n=2 starts at
			// left+230.
			rect.left=dialeg_triomf_rect.left+unit+n*(carta_escalar_x+unit);
			rect.right=rect.left+carta_escalar_x;
			dialeg_triomf_opcio[n]=new Rect(rect);
		}
	}
	
	public void Dibuixar(Canvas canvas) {
		parent.Dibuixar_Marc_3D(canvas, dialeg_triomf_rect, Color.rgb(0, 150, 0), Color.rgb(0, 100, 0), Color.rgb(0, 128, 0), 4);
		// The parent's card drawing receives each option's top-left corner and its index n, with
		// the other arguments fixed at 1.
		for (int n=0;n<opcions;n++) 
			parent.Dibuixar_Carta(canvas, dialeg_triomf_opcio[n].left,
				dialeg_triomf_opcio[n].top, 1,n,1);
	}
	
	public boolean contains(int x, int y) {
		return dialeg_triomf_rect.contains(x, y);
	}
	
	public boolean contains(int n, int x, int y) {
		return dialeg_triomf_opcio[n].contains(x, y);
	}
	
	public int Dialeg_Get_Numero_Opcions() {
		return opcions;
	}
	
	/**
	 * Returns -1 when the point is outside every option. Only the first opcions slots are checked,
	 * since the sixth slot is unset when there are five options.
	 */
	public int opcio_contains(int x,int y)  {
		for (int n=0;n<opcions;n++) {
			if (contains(n,x,y)) {
				return n;
			}
		}
		return -1;
	}
	
}
