/*
 * A lazily created singleton whose exit kills the app's own process at once.
 */
package com.belvezo.measymenu;

import android.os.Process;

public class ExitApplication {

	private static ExitApplication instance;

	private ExitApplication() {
	}

	/**
	 * Synchronized so two threads cannot both see null and create two instances.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	// Home finishes its activities first; this ends the app's process.
	public void exit() {
		Process.killProcess(Process.myPid());
	}
}
