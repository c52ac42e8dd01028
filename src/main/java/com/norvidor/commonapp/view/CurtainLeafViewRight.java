/*
 * Mirror of the left curtain: leaves are anchored at the right edge, and their count follows the
 * remaining fraction, 1 - progress. Each leaf is one fifth of the width, and each leaf after the
 * first shifts right by a 5 dp padding so neighbours overlap. setProgress stores the value and
 * asks for a redraw.
 */
package com.norvidor.commonapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitmapUtil;

public class CurtainLeafViewRight extends View{

	
	private float progress = 0.2f;
	private float leafWidth;
	
	private float scale;
	private int padding;

	public CurtainLeafViewRight(Context context) {
		super(context);
		init(context);
	}
	
	public CurtainLeafViewRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CurtainLeafViewRight(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context){
		scale = context.getResources().getDisplayMetrics().density;
		padding = (int) (5 * scale + 0.5f);
	}
	
	public void setProgress(float progress){
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		leafWidth = getWidth() / 5;
		
		// For example, width 500, progress 0.2 and padding 10 give 400/100 = 4, plus 3*10/100,
		// plus 1 = 5.3, which truncates to 5 leaves.
		int counts = (int) (((getWidth() - getWidth() * progress) / leafWidth + ((int)((getWidth() - getWidth() * progress) / leafWidth) - 1) * padding / leafWidth) +  1);
		
		for (int i = 0; i < counts; i++) {
			// Leaf i ends i leaf widths from the right edge, moved right by i*padding, so it
			// overlaps leaf i-1 by one padding.
			canvas.drawBitmap(BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.leaf)), null, new RectF(getWidth() - (i + 1) * leafWidth + i * padding, 0, getWidth() - i * leafWidth + i * padding, getHeight()), null);
		}
	}
	
}
