package com.elvalio.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

/**
 * MapView that reports single and double taps, with their x and y in view coordinates, to an
 * optional listener.
 */
public class GestureMapView extends MapView{

	private GestureDetector detector;
	private OnGestureMapViewListener listener;
	
	public interface OnGestureMapViewListener{
		void onDoubleTap(float x, float y);
		void onSingleTap(float x, float y);
	}
	
	public GestureMapView(Context context) {
		super(context);
		detector = new GestureDetector(getContext(), new GestureListener());
	}

	public GestureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(getContext(), new GestureListener());
	}
	
	public void setListener(OnGestureMapViewListener listener){
		this.listener = listener;
	}

	/**
	 * Every event passes through the detector, but the parent's return value is kept, so watching
	 * for taps never changes which view gets the touch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
			if(listener != null)
				listener.onSingleTap(e.getX(), e.getY());
            return false;

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
			if(listener != null)
				listener.onDoubleTap(e.getX(), e.getY());
			return false;
        }

    }
}
