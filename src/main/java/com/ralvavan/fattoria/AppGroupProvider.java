/*
 * Shares one private SharedPreferences file with callers through call(); the CRUD methods return
 * empty results. Get_string_preference returns, in a Bundle keyed by arg, the string stored under
 * arg, or "" when the key is missing. Put_string_preference stores the VALUE extra under arg and
 * returns an empty Bundle, and an unknown method name also gets an empty Bundle.
 */
package com.ralvavan.fattoria;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
* Content provider sharing string preferences through the `call`-methods
* `Put_string_preference` & `Get_string_preference`.
* */
public class AppGroupProvider extends ContentProvider {
	public AppGroupProvider() {
	}

	@Override
	public int delete( @NonNull Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Bundle call(@NonNull String method, String arg, Bundle extras)
	{
		final Bundle returnBundle = new Bundle();
		switch(method) {
			case "Get_string_preference":
				// get the value from shared preferences
				final SharedPreferences prefs = getContext().getSharedPreferences("APP_GROUP_PREFS", Context.MODE_PRIVATE);
				final String preference = prefs.getString(arg, "");
				returnBundle.putString(arg, preference);
				break;
			case "Put_string_preference": {
				// A missing VALUE stores an empty string. apply() writes in the background, so the
				// returned Bundle does not confirm that the value was persisted.
				final String value = extras.getString("VALUE", "");
				final SharedPreferences prefs2 = getContext().getSharedPreferences("APP_GROUP_PREFS", Context.MODE_PRIVATE);
				prefs2.edit().putString(arg, value).apply();
				break;
			}
		}
		return returnBundle;
	}

	/**
	 * Same two methods as the overload above. Both use the same file, so a value put through one
	 * can be read through the other.
	 */
	@Override
	public Bundle call(@NonNull String authority, @NonNull String method, String arg, Bundle extras) {
		final Bundle returnBundle = new Bundle();
		switch (method) {
			case "Get_string_preference":
				final SharedPreferences prefs = getContext().getSharedPreferences("APP_GROUP_PREFS", Context.MODE_PRIVATE);
				final String preference = prefs.getString(arg, "");
				returnBundle.putString(arg, preference);
				break;
			case "Put_string_preference": {
				final String value = extras.getString("VALUE", "");
				final SharedPreferences prefs2 = getContext().getSharedPreferences("APP_GROUP_PREFS", Context.MODE_PRIVATE);
				prefs2.edit().putString(arg, value).apply();
				break;
			}
		}
		return returnBundle;
	}


	@Override
	public String getType(@NonNull Uri uri) {
		return null;
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		return 0;
	}
}
