/*
 * Base class for drawing models. It keeps one set of 4x4 float matrices in static fields, so all
 * instances share the same model, view, projection and rotation state. A surface-size change goes
 * through updateProjection, which rebuilds the orthographic projection and rotation matrices and
 * then posts redrawTask on the static handler. drawFrame forwards to the subclass's draw. The
 * class also receives double-tap, gesture and scale events, and here it only logs when scaling
 * starts and ends.
 */
package com.beldaria.a.gles;

import android.opengl.Matrix;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

/**
 * 绘制抽象父类 封装了基类的矩阵和常见的处理
 */
public abstract class GlesModel implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
	protected static Handler handler = new Handler();
	public static float[] modelMatrix = new float[16]; // 模型矩阵
	public static float[] viewMatrix = new float[16]; // view
	public static float[] modelViewMatrix = new float[16];
	public static float[] projectionModelMatrix = new float[16];
	public static float[] mvpMatrix = new float[16]; // 模型视图投影矩阵
	public static float[] projectionMatrix = new float[16];
	public static float[] rotationMatrix = new float[16];
	public static float[] identityMatrix = new float[16];
	public static float[] temp2Matrix = new float[16];
	protected Runnable redrawTask; // 绘制任务
	protected RedrawListener listener; // 绘制界面的监听器
	
	/**
	 * 设置绘制事件监听
	 */
	public void setListener(RedrawListener listener) {
		this.listener = listener;
	}

	/**
	 * 执行绘制
	 */
	public void drawFrame() {
		draw();
	}

	public abstract void draw();

	/**
	 * 更新投影矩阵
	 * @param width 界面宽度
	 * @param height 界面高度
	 */
	public void updateProjection(int width, int height) {
		// Height over width picks the short axis. For 1080x1920 the ratio is about 1.78, so x
		// spans -1..1 and y spans -1.78..1.78. For 1920x1080 it is 0.5625, so x spans -1.78..1.78,
		// y spans -1..1, and rotationMatrix turns 90 degrees about z.
		final float aspectRatio = (float) height / width;
		if (height > width) {
			// Near -51 and far 1 keep eye-space z from -1 up to 51 inside the clip volume.
			Matrix.orthoM(projectionMatrix, 0, -1f, 1f, -aspectRatio,
					aspectRatio, -51, 1);
			Matrix.setIdentityM(rotationMatrix, 0);
		} else {
			Matrix.orthoM(projectionMatrix, 0, -1f / aspectRatio, 1f
					/ aspectRatio, -1, 1, -51, 1);
			Matrix.setIdentityM(rotationMatrix, 0);
			Matrix.rotateM(rotationMatrix, 0, 90f, 0, 0, 1);
		}
		handler.post(redrawTask);
	}

	//以下是手势的处理
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		System.out.println("GLESModel.onScaleBegin");
		// Returning true tells ScaleGestureDetector to keep reporting this scale gesture.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		System.out.println("GLESModel.onScaleEnd");
	}
	
    public interface RedrawListener{
  		public void redraw();
  		
  	}
}
