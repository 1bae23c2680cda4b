/*
 * Lazily creates one process-wide holder of the PreferenceStore obtained from the application
 * context, using double-checked locking on a volatile field so other threads see a fully built
 * instance.
 */
package com.yb315.ct.storage;

import android.content.Context;

import com.yb315.ct.base.App;

public class SharedStore {

	private static String TAG = "SharedStore";

	private static volatile SharedStore instance;
	private PreferenceStore prefs;

	public static SharedStore getInstance() {

		if (instance == null) {
			synchronized (SharedStore.class) {
				if (instance == null) {
					instance = new SharedStore(
							App.getContext());
				}
			}
		}
		return instance;
	}

	private SharedStore(Context ctx) {
		prefs = PreferenceStore.getInstance(ctx);
	}

	public PreferenceStore getPrefs() {
		return prefs;
	}
}
