/*
 * Draws a left-anchored row of leaf bitmaps whose count follows progress, a fraction of the view
 * width. Each leaf is one fifth of the width, and each leaf after the first is shifted left by a
 * density-scaled 5 dp padding, so neighbours overlap. setProgress stores the value and asks for a
 * redraw.
 */
package com.norvidor.commonapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitmapUtil;

public class CurtainLeafView extends View{

	
	private float progress = 0.8f;
	private float leafWidth;
	
	private float scale;
	private int padding;

	public CurtainLeafView(Context context) {
		super(context);
		init(context);
	}
	
	public CurtainLeafView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CurtainLeafView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context){
		scale = context.getResources().getDisplayMetrics().density;
		// 5 dp converted to pixels and rounded to the nearest whole pixel.
		padding = (int) (5 * scale + 0.5f);
	}
	
	public void setProgress(float progress){
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getWidth() / 5 is integer division, so the leaf width is floored before it becomes a
		// float.
		leafWidth = getWidth() / 5;
		
		// For example, width 500, progress 0.8 and padding 10 give 4 + 3*10/100 + 1 = 5.3, which
		// truncates to 5 leaves.
		int counts = (int) (getWidth() * progress / leafWidth + ((int)(getWidth() * progress / leafWidth) - 1) * padding / leafWidth +  1);
		
		for (int i = 0; i < counts; i++) {
			 // Only a progress of exactly 100 stretches the leaf to the right edge minus the
			 // padding.
			 if (progress == 100) {
				 canvas.drawBitmap(BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.leaf)), null, new RectF(i * leafWidth - i * padding, 0, getWidth()-padding, getHeight()), null);
			}else{
				// Leaf i starts i*padding left of its slot, so it overlaps leaf i-1 by one
				// padding.
				canvas.drawBitmap(BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.leaf)), null, new RectF(i * leafWidth - i * padding, 0, (i + 1) * leafWidth - i * padding, getHeight()), null);	
			}
		}
	}
	
}
