/*
 * Creates and seeds a single restaurants table, serves cursors over it sorted by name, and shows
 * the trial notice when the application's lite flag is set. Both fetch methods return open cursors
 * that the caller must close. The table is built once with six rows and rebuilt from those rows on
 * any version upgrade.
 */
package com.evdanor.wwrestaurant.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.evdanor.wwrestaurant.application.AndroidApplication;
import com.flurry.android.FlurryAgent;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "restaurants.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "Restaurants";
	// The list's click handler reads these by position: 0 the id, 1 the name, 2 the logo.
	private static final String[] COLUMNS = { "_id", "Name", "LogoImage" };
	/**
	 * Sorting ignores ASCII case, giving Bella's Pizzeria, Dragon Wok, Harbor Grill, Olive Grove,
	 * Sunrise Diner, Taco Cantina.
	 */
	private static final String ORDER = "Name COLLATE NOCASE";

	private static final Object[][] SAMPLES = {
			{ 1, "Olive Grove", "1.JPG" },
			{ 2, "Bella's Pizzeria", "2.JPG" },
			{ 3, "Taco Cantina", "3.JPG" },
			{ 4, "Dragon Wok", "4.JPG" },
			{ 5, "Harbor Grill", "5.JPG" },
			{ 6, "Sunrise Diner", "6.JPG" } };

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, Name TEXT NOT NULL, LogoImage TEXT)");
		for (Object[] row : SAMPLES) {
			// Each row array is bound to the three placeholders in order, so a name with an
			// apostrophe needs no escaping.
			db.execSQL("INSERT INTO " + TABLE + " (_id, Name, LogoImage) VALUES (?, ?, ?)", row);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade drops every stored row and resets the table to the samples.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public Cursor fetchAllRestaurants() {
		return getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, ORDER);
	}

	public Cursor fetchAllRestaurantsPartial(String partialValue) {
		// This is a case-insensitive substring match. The search text is a bind argument, so
		// quotes and percent signs are matched literally; for example, GR finds Harbor Grill and
		// Olive Grove.
		return getReadableDatabase().query(TABLE, COLUMNS, "instr(lower(Name), lower(?)) > 0",
				new String[] { partialValue }, null, null, ORDER);
	}

	public void showTrialScreen(final Activity activity) {
		// AndroidApplication.onCreate must have run first, since getInstance returns null before
		// that.
		if (!AndroidApplication.getInstance().lite) {
			return;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle("Trial Version");
		alertDialog.setMessage("This Trial Version opens only the first 3 restaurants. Click 'Get Full Version' to buy the Full Version.");
		// setButton and setButton2 fill the positive and negative buttons, and each press also
		// dismisses the dialog.
		alertDialog.setButton("Get Full Version", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				FlurryAgent.logEvent("GET_FULL_VERSION_TRIALSCREEN");
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evdanor.wwrestaurant")));
			}
		});
		alertDialog.setButton2("Continue", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				FlurryAgent.logEvent("TRIAL_CONTINUE");
			}
		});
		alertDialog.show();
	}
}
