/*
 * Serves the app's own default theme as a content provider. Any query, whatever its URI or
 * arguments, answers with a single row: _id 0 and the battery drawable's resource id in column 1,
 * which BatteryService.applyTheme reads as the notification icon. Inserts, updates and deletes
 * change nothing.
 */
package at.torvoto.battery.theme;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import at.torvoto.battery.R;

/**
 * The app's own default theme: its items are the battery drawable.
 * 
 */
public class ThemeProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Items: _id and the drawable's id */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selection_args, String sort_order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "drawable" });
		// applyTheme reads only the first row, so one row is enough.
		cursor.addRow(new Object[] { 0, R.drawable.battery });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selection_args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selection_args) {
		return 0;
	}
}
