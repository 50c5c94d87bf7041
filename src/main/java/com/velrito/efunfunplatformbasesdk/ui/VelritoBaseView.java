/*
 * Base activity that first sets the layout named by the class's ContentViewInject annotation, then
 * fills annotated fields by reflection. ActionInject fields get a new action that reports back to
 * this activity, and ViewInject fields get their view plus optional click or item-click handlers
 * bound to named methods. After injection it records the screen size, runs the init hook, and
 * calls setLandScape or setVertical according to the current orientation. Subclasses override
 * these hooks and requestSuccess/requestFail, and use the loading, toast and resource helpers.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velrito.core.Form;
import com.velrito.core.VelritoBaseAction;
import com.velrito.core.VelritoRequestListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoScreenUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 所有平台界面的基类：注入布局、控件和请求动作，按屏幕方向排版
 */
public class VelritoBaseView extends Activity implements VelritoRequestListener {

	protected VelritoScreenUtil su;
	protected int screenWidth, screenHeight;
	private ProgressDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContentViewInject content = getClass().getAnnotation(ContentViewInject.class);
		if (content != null) {
			// Layout and view ids are looked up by name and type through ResLoader rather than
			// through generated resource fields.
			setContentView(getVelritoResId(content.name(), content.defType()));
		}
		try {
			// Injection must come after setContentView, because findViewById in inject can only
			// find views of a layout that is already set. Any reflection failure is rethrown
			// unchecked and aborts onCreate.
			inject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		su = new VelritoScreenUtil(screenWidth, screenHeight);
		// init runs once the fields and su are ready, and the orientation layout hook runs after
		// it.
		init();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandScape();
		} else {
			setVertical();
		}
	}

	private void inject() throws Exception {
		// Walks from the concrete class up to, but not including, this base class, so fields
		// declared in intermediate subclasses are injected too. Fields of VelritoBaseView itself
		// are never scanned.
		for (Class<?> c = getClass(); c != VelritoBaseView.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				field.setAccessible(true);
				if (field.isAnnotationPresent(ActionInject.class)) {
					// The field's declared type must be a concrete VelritoBaseAction subclass with
					// an accessible no-argument constructor.
					VelritoBaseAction action = (VelritoBaseAction) field.getType().newInstance();
					// This activity serves as both the context and the request listener, so the
					// action's replies arrive in requestSuccess or requestFail here.
					action.setListener(this, this);
					field.set(this, action);
				}
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findViewById(getVelritoResId(inject.name(), inject.defType()));
				field.set(this, view);
				// An empty onClick name means no handler. Otherwise the named method taking one
				// View is resolved now, so a missing method fails during onCreate rather than at
				// click time.
				if (!"".equals(inject.onClick())) {
					final Method method = findMethod(inject.onClick(), View.class);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							call(method, v);
						}
					});
				}
				if (!"".equals(inject.itemClick())) {
					// Item-click handlers need the (AdapterView, View, int, long) signature, and
					// the injected view must be an AdapterView or the cast throws.
					final Method method = findMethod(inject.itemClick(), AdapterView.class, View.class, int.class, long.class);
					((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							call(method, parent, v, position, id);
						}
					});
				}
			}
		}
	}

	private Method findMethod(String name, Class<?>... types) throws NoSuchMethodException {
		// Searches from the runtime class up through every superclass, so handlers may be private
		// or inherited. The first match on name and exact parameter types wins.
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, types);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// 继续在父类中查找
			}
		}
		// Thrown only when no class in the hierarchy, up to Object, declares the method.
		throw new NoSuchMethodException(name);
	}

	private void call(Method method, Object... args) {
		try {
			// Exceptions thrown by the handler arrive wrapped by invoke and are rethrown unchecked
			// on the UI thread.
			method.invoke(this, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void init() {
	}

	/** 竖屏排版 */
	public void setVertical() {
	}

	/** 横屏排版 */
	public void setLandScape() {
	}

	public void requestSuccess(Form form) {
	}

	public void requestFail(Form form) {
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showLoading() {
		// The progress dialog is created once and then reused. The user cannot cancel it, so each
		// showLoading needs a matching disLoading.
		if (loading == null) {
			loading = new ProgressDialog(this);
			loading.setCancelable(false);
		}
		// Skips the dialog while the activity is finishing and avoids showing it twice.
		if (!isFinishing() && !loading.isShowing()) {
			loading.show();
		}
	}

	public void disLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/** 无网络提示 */
	public void showAlertDialog() {
		// No dialog is shown on a finishing activity.
		if (!isFinishing()) {
			new AlertDialog.Builder(this).setMessage(getResString("velrito_no_network"))
					.setPositiveButton(getResString("velrito_confirm"), null).show();
		}
	}

	public String getResString(String name) {
		return ResLoader.getString(this, name);
	}

	public int getVelritoResId(String name, String type) {
		return ResLoader.getId(this, name, type);
	}

	public int getVelritoResIdForDrawable(String name) {
		return getVelritoResId(name, "drawable");
	}
}
