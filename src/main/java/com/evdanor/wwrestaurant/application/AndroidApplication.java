/*
 * Holds process-wide state. onCreate stores the instance for getInstance, sets the analytics key
 * and the lite flag, and builds the one DatabaseHelper that callers share.
 */
package com.evdanor.wwrestaurant.application;

import android.app.Application;

import com.evdanor.wwrestaurant.database.DatabaseHelper;

public class AndroidApplication extends Application {
	private static AndroidApplication instance = null;

	public String flurryKey;
	public boolean lite;
	public DatabaseHelper myDbHelper;

	/**
	 * Returns null until onCreate has run.
	 */
	public static AndroidApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		flurryKey = "WWRESTAURANT_LITE_KEY";
		// This is the trial build: only the first 3 restaurants open.
		lite = true;
		myDbHelper = new DatabaseHelper(this);
	}
}
