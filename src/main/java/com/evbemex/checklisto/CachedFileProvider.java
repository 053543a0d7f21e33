/*
 * Serves files from the app's cache directory, chosen by the last segment of the requested content
 * URI and always opened read-only, and reports every file as plain text. Query, insert, delete and
 * update do nothing: query and insert return null, delete and update return 0.
 */
package com.evbemex.checklisto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the mail app read, and only read, the files that Utils.createCachedFile writes to the cache.
 */
public class CachedFileProvider extends ContentProvider {
	/**
	 * Utils.getSendEmailIntent builds its attachment URI from this authority, so the two can't
	 * drift apart.
	 */
	public static final String AUTHORITY = "com.evbemex.checklisto.provider";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File f = new File(getContext().getCacheDir(), uri.getLastPathSegment());
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "text/plain";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
