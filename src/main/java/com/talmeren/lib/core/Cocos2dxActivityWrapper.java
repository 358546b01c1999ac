/*
 * Exposes the most recently created activity through a static field for static callers.
 */
package com.talmeren.lib.core;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Cocos2dxActivityWrapper extends Cocos2dxActivity {
	private static Cocos2dxActivityWrapper context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/**
	 * Null until the first onCreate has run.
	 */
	public static Cocos2dxActivityWrapper getContext() {
		return context;
	}
}
