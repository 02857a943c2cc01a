/*
 * GLSurfaceView that connects a caller's GLES 2 renderer to an on-demand render loop and forwards
 * touches to two gesture detectors. setGlesRenderer picks the EGL config: either a fixed 8-bit
 * RGBA one, or the nested ConfigChooser, which falls back from multisampling to coverage sampling
 * to no antialiasing. Frames are drawn only when redraw, the RedrawListener callback, calls
 * requestRender. The detectors are static, so all instances share them, and they must be set
 * before an enabled view receives touch events.
 */
package com.beldaria.a.gles;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.beldaria.gl.LayoutDirection;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 主要展示界面处理相关
 */
public class GlesView<R extends GLSurfaceView.Renderer> extends GLSurfaceView implements GlesModel.RedrawListener {
	public static GestureDetector gestureDetector; // 手势识别
    public static ScaleGestureDetector scaleDetector; // 缩放手势事件识别
    private R renderer;
    
    public R getRenderer() {
		return renderer;
	}

	/**
	 * GLSurfaceView rejects a second setRenderer, so this can run only once. The client version
	 * comes first, since the config chooser asks for ES2 configs only when it is set; both come
	 * before setRenderer, and the render mode after it.
	 */
	public void setGlesRenderer(R renderer) {
		this.renderer=renderer; 
		setEGLContextClientVersion(2); // gles2
		// When this check passes, the config has 8 bits per colour channel, a 16-bit depth buffer
		// and no stencil; otherwise ConfigChooser looks for a 5-6-5 config.
		if (LayoutDirection.supportsRgba8888()) {
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		} else {
			setEGLConfigChooser(new ConfigChooser());
		}

		setRenderer(this.renderer); // 设置渲染器
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY); // 按需绘制
	}
	
    public GlesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    // EGL配置选择器：依次尝试多重采样、覆盖采样和无抗锯齿的配置
    static class ConfigChooser implements EGLConfigChooser {

        // 既用于配置数目，也用于读取配置属性
        private int[] mValue;
        
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        	
        	// num_config and mValue are the same one-element array, so later getConfigAttrib calls
        	// overwrite the count; the count has already been copied into numConfigs by then.
        	int[] num_config = mValue = new int[1];
        	//构造需要的配置列表
			int[] attrib_list = {
				EGL10.EGL_RED_SIZE, 5,
				EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5,			
				EGL10.EGL_DEPTH_SIZE,16,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_SAMPLE_BUFFERS, 1,
				EGL10.EGL_SAMPLES, 2,
				EGL10.EGL_NONE
			};
			//统计满足需求的配置数目
			if(!egl.eglChooseConfig(display, attrib_list, null, 0, num_config)){
				Log.d("GDC11","1st chooseConfig: failed");
			}
			// Passing null configs with size 0 only counts the matches; a count of zero or less
			// moves on to the next, looser attribute list.
			int numConfigs = num_config[0];
			if(numConfigs<=0){
				int[] attrib_list2 = {
						EGL10.EGL_RED_SIZE, 5,
						EGL10.EGL_GREEN_SIZE, 6,
						EGL10.EGL_BLUE_SIZE, 5,			
						EGL10.EGL_DEPTH_SIZE,16,
						EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
						12512, 1, // EGL_COVERAGE_BUFFERS_NV
						12513, 2, // EGL_COVERAGE_SAMPLES_NV
						EGL10.EGL_NONE
					};
				attrib_list=attrib_list2;
				if(!egl.eglChooseConfig(display, attrib_list, null, 0, num_config)){
					Log.d("GDC11","2nd chooseConfig: failed");
				}
				numConfigs = num_config[0];
				if (numConfigs <= 0) {	//仍没有配置匹配
					int[] attrib_list3 = {
							EGL10.EGL_RED_SIZE, 5,
							EGL10.EGL_GREEN_SIZE, 6,
							EGL10.EGL_BLUE_SIZE, 5,			
							EGL10.EGL_DEPTH_SIZE,16,
							EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
							EGL10.EGL_NONE
						};
					attrib_list=attrib_list3;
					if(!egl.eglChooseConfig(display, attrib_list, null, 0, num_config)){
						Log.d("GDC11","3rd chooseConfig: failed");
					}
					numConfigs = num_config[0];
					if (numConfigs <= 0) {	//确认没有配置匹配
             		   Log.d("GDC11","No configs match configSpec");
            	   }
				}
			}
			//申请内存，获取符合要求的EGL配置
			EGLConfig configs[] = new EGLConfig[numConfigs];
			// The final fetch uses whichever attribute list ran last, so if all three counted zero
			// the array is empty and the method ends with IllegalArgumentException.
			if(!egl.eglChooseConfig(display, attrib_list, configs, numConfigs, num_config)){
				Log.d("GDC11","data eglChooseConfig failed");
			}
			
            EGLConfig config = null;
            // Among the matches, the first whose red channel reports 5 bits is taken; a failed
            // attribute query returns the default 0, which never matches.
            for (int i = 0; i < configs.length; i++) {
            	//判断configs配置中是否有匹配的颜色格式
                int r = getConfigAttrib(egl, display, configs[i],
                                        EGL10.EGL_RED_SIZE, 0);
                if (r == 5) {
                    config = configs[i];
                    break;
                }
            }
            // Without a 5-bit red match, the first returned config is used.
            if (config == null) {
                Log.w("GDC11", "Did not find sane config, using first");
	            if (configs.length > 0) {
	                config = configs[0];
                }
			} 
			if (config == null) {
				throw new IllegalArgumentException("No config chosen");
			}
			return config;
        }

		private int getConfigAttrib(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute, int defaultValue) {
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}

    }


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			gestureDetector.onTouchEvent(event);
			scaleDetector.onTouchEvent(event);
			return true;
		}  else {
			return false;
		}
	}
	
	@Override
	public void redraw() {
		requestRender(); //请求绘制
	}
}
