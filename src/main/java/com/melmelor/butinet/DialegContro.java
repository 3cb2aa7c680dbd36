/*
 * Draws a centred yes/no prompt on the game view and maps touches to its two buttons. The
 * constructor picks the question text from contro, then lays out the frame, the text anchor and
 * both button rects from the card size. Dibuixar paints these through the parent's 3D frame
 * helper, and opcio_contains reports which button a point falls in.
 */
package com.melmelor.butinet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class DialegContro {
	
	AnimatedViewJoc parent;
	int contro;
	
	int opcions=2;
	Point text_point=new Point();
	String text;
	private Rect dialeg_rect;
	private Rect[] dialeg_opcions=new Rect[2];
	String[] text_opcions=new String[2];
	Point[] point_opcions=new Point[2];
	
	public DialegContro(AnimatedViewJoc parent,Rect container,int carta_escalar_x, int carta_escalar_y,int contro) {
		this.parent=parent;
		// unit is a tenth of the card width and sets every margin. Example with cards 100 by 150:
		// unit is 10, and the dialog is 270 by 170.
		int unit=carta_escalar_x/10;
		Rect rect=new Rect();

		this.contro=contro;
		// Only contro 0, 1 and 2 set text; any other value leaves it null.
		switch (contro) {
		case 0: text=this.parent.getResources().getString(R.string.IDS_TEXT_CONTRAR); break;
		case 1: text=this.parent.getResources().getString(R.string.IDS_TEXT_RECONTRAR); break;
		case 2: text=this.parent.getResources().getString(R.string.IDS_TEXT_SANT); break;
		}

		text_opcions[0]=this.parent.getResources().getString(R.string.IDS_SI);
		text_opcions[1]=this.parent.getResources().getString(R.string.IDS_NO);
		
		int dialeg_width=carta_escalar_x*5/2+unit*2;
		int dialeg_heigh=carta_escalar_y+unit*2;
		dialeg_rect = new Rect();
		// Centring uses only the container's width and height, not its left and top, so the dialog
		// is centred for a container at the origin. In a 1000 by 600 container it spans 365 to 635
		// across and 215 to 385 down.
		dialeg_rect.left = (container.right - container.left) / 2 - dialeg_width / 2;
		dialeg_rect.right = dialeg_rect.left + dialeg_width;
		dialeg_rect.top = (container.bottom - container.top) / 2 - dialeg_heigh / 2;
		dialeg_rect.bottom = dialeg_rect.top + dialeg_heigh;		
		
		text_point.x=dialeg_rect.left+(dialeg_rect.right-dialeg_rect.left)/2;
		text_point.y=dialeg_rect.top+(dialeg_rect.bottom-dialeg_rect.top)/3;
		point_opcions[0]=new Point();
		point_opcions[1]=new Point();
		point_opcions[0].y=dialeg_rect.top+(dialeg_rect.bottom-dialeg_rect.top)*2/3;
		point_opcions[1].y=dialeg_rect.top+(dialeg_rect.bottom-dialeg_rect.top)*2/3;

		// Buttons are four units tall and centred on the line two thirds down. With the numbers
		// above, that line is y 328 and the buttons span 308 to 348.
		rect.top=dialeg_rect.top+(dialeg_rect.bottom-dialeg_rect.top)*2/3-unit*2;
		rect.bottom=rect.top+unit*4;

		rect.left=dialeg_rect.left+unit;
		// Each button runs from one unit inside a dialog edge to one unit short of the centre
		// line: 375 to 490 and 510 to 625, with centres at 432 and 567.
		rect.right=text_point.x-unit;
		point_opcions[0].x=rect.left+(rect.right-rect.left)/2;
		dialeg_opcions[0]=new Rect(rect);
			
		rect.left=text_point.x+unit;
		rect.right=dialeg_rect.right-unit;
		point_opcions[1].x=rect.left+(rect.right-rect.left)/2;
		dialeg_opcions[1]=new Rect(rect);
	}
	

	public void Dibuixar(Canvas canvas) {
		parent.Dibuixar_Marc_3D(canvas, dialeg_rect, Color.rgb(0, 110, 0), Color.rgb(0, 55, 0), Color.rgb(0, 128, 0), 4);
		parent.Dibuixar_Marc_3D(canvas, dialeg_opcions[0], Color.rgb(0, 150, 0), Color.rgb(0, 100, 0), Color.rgb(0, 128, 0), 4);
		parent.Dibuixar_Marc_3D(canvas, dialeg_opcions[1], Color.rgb(0, 150, 0), Color.rgb(0, 100, 0), Color.rgb(0, 128, 0), 4);
		
		Paint paint = new Paint();
		int mida=parent.getResources().getDimensionPixelSize(R.dimen.FontSizeNoms);
		paint.setTextSize(mida);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text,text_point.x,text_point.y,paint);
		// Adding half the font size to the baseline puts each label roughly on its button's
		// middle.
		canvas.drawText(text_opcions[0],point_opcions[0].x,point_opcions[0].y+mida/2,paint);
		canvas.drawText(text_opcions[1],point_opcions[1].x,point_opcions[1].y+mida/2,paint);
	}
	
	public boolean contains(int x, int y) {
		return dialeg_rect.contains(x, y);
	}
	
	public boolean contains(int n, int x, int y) {
		return dialeg_opcions[n].contains(x, y);
	}
	
	public int Get_Tipus_Contro() {
		return contro;
	}
	
	/**
	 * Returns the index of the first button containing the point, or -1 if none does.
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
