/*
 * Sizes and positions views as fractions of a screen size that is fixed at construction. The float
 * overloads multiply the fraction by the stored width or height and truncate the result. The int
 * overload and setViewLayoutByHeight take pixel values as given. Each method edits the view's
 * existing LayoutParams and then sets them again so the view is laid out anew.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 屏幕适配：控件大小和边距按屏幕宽高的比例设置
 */
public class VelritoScreenUtil {
	private int screenWidth, screenHeight;

	public VelritoScreenUtil(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/** 宽高为屏幕宽高的比例 */
	public void setViewLayoutParams(View view, float width, float height) {
		// Fractions are truncated, so 0.25 of a 1080 px wide screen gives 270, and 0.333 of 1920
		// gives 639.
		setViewLayoutParams(view, (int) (width * screenWidth), (int) (height * screenHeight));
	}

	/** 宽高为像素 */
	public void setViewLayoutParams(View view, int width, int height) {
		// getLayoutParams returns null until the view has params from a parent or from a caller,
		// and the next line then throws.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	public void setViewLayoutHeight(View view, float height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = (int) (height * screenHeight);
		view.setLayoutParams(params);
	}

	public void setViewLayoutWidth(View view, float width) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int) (width * screenWidth);
		view.setLayoutParams(params);
	}

	/** 按高度设置正方形大小 */
	public void setViewLayoutByHeight(View view, int height) {
		setViewLayoutParams(view, height, height);
	}

	/**
	 * 对齐方式: 1 上边距为屏幕高度的比例并水平居中, 3 左边距为屏幕宽度的比例并垂直居中
	 */
	public void setViewLayoutMagin(View view, float margin, int align) {
		// Only align 1 sets a top margin and only align 3 sets a left margin. Any other value sets
		// no margin, but it still gets the vertical-centering rule or gravity below, because those
		// ternaries test only for 1.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
			if (align == 1) {
				mp.topMargin = (int) (margin * screenHeight);
			} else if (align == 3) {
				mp.leftMargin = (int) (margin * screenWidth);
			}
		}
		// Centering uses a RelativeLayout rule or LinearLayout gravity, chosen by the params'
		// concrete type. Other parent types get only the margin.
		if (params instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) params).addRule(align == 1 ? RelativeLayout.CENTER_HORIZONTAL : RelativeLayout.CENTER_VERTICAL);
		} else if (params instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) params).gravity = align == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL;
		}
		view.setLayoutParams(params);
	}
}
