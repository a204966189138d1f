// Stand-in for the maker's signretrofit library, which is not served here: the cursor helper the
// app calls (read a String column by name).
package com.galvimex.signretrofit.cache;

import android.database.Cursor;

public final class CursorUtils {

    private CursorUtils() {
    }

    /** The value of the named column in the cursor's current row, or null when it is null or absent. */
    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
