/*
 * Posts a task to the GL thread of the last-created wrapper activity.
 */
package com.talmeren.lib.core;

public class Cocos2dxActivityUtil {
	public static void runOnGLThread(Runnable runnable) {
		Cocos2dxActivityWrapper.getContext().runOnGLThread(runnable);
	}
}
