/*
 * Called on the main thread by VelritoBaseAction.deliver with each request's Form.
 */
package com.velrito.core;

/**
 * 请求结果回调：有返回时 requestSuccess，无返回时 requestFail
 */
public interface VelritoRequestListener {
	public void requestSuccess(Form form);

	public void requestFail(Form form);
}
