package com.nativex.common;

public interface OnTaskCompletedListener {
	/**
	 * @param data the task's result as text, or null when the task failed.
	 */
	public void onTaskCompleted(String data);
}
