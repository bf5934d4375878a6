package com.vellafen.digimon_crusader;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game view (dialogCenter.glView): the renderer runs the engine, touches go to it.
 */
public class GameGLSurfaceView extends GLSurfaceView {
	public final Renderer renderer = new Renderer() {
		private long last;
		private boolean created = false;

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// a second surface means the GL context was made again: the textures are gone
			if (created)
				((jinActivity) getContext()).reloadTextures();
			created = true;
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			jinNatives.init(width, height);
			last = SystemClock.uptimeMillis();
		}

		public void onDrawFrame(GL10 gl) {
			long now = SystemClock.uptimeMillis();
			jinNatives.step((int) (now - last));
			last = now;
		}
	};

	public GameGLSurfaceView(Context context) {
		super(context);
		setRenderer(renderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			jinNatives.GameInputReleaseTouches(event.getX(), event.getY());
			return true;
		}
		for (int i = 0; i < event.getPointerCount(); i++) {
			// a lifted second finger is no longer a touch
			if (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex())
				continue;
			float x = event.getX(i);
			float y = event.getY(i);
			jinNatives.GameInputSetTouches(event.getPointerId(i), x, y, x / getWidth(), y / getHeight());
		}
		return true;
	}
}
