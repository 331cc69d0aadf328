/*
 * Stores the apps that have a colour of their own in an SQLite table, one row per package, and
 * answers the colour to light for an app or a caller. Anything without a stored colour gets the
 * colour saved under "color1", blue when none is saved.
 */
package belsara.edge.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {
    private static final String TABLE_APPS = "apps";
    private final Context context;
    private SQLiteDatabase database;

    public Database(Context context) {
        super(context, "edge_lighting.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_APPS + " (package_name TEXT PRIMARY KEY, app_name TEXT, app_color INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase() {
        database = getWritableDatabase();
    }

    public void closeDatabase() {
        close();
    }

    public ArrayList<AppDetail> getAppDetails() {
        ArrayList<AppDetail> appDetails = new ArrayList<>();
        try (Cursor cursor = database.query(TABLE_APPS, new String[]{"package_name", "app_name", "app_color"},
                null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                appDetails.add(new AppDetail(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return appDetails;
    }

    public void addApp(AppDetail appDetail) {
        ContentValues values = new ContentValues();
        values.put("package_name", appDetail.getPackageName());
        values.put("app_name", appDetail.getAppName());
        values.put("app_color", appDetail.getAppColor());
        database.insertWithOnConflict(TABLE_APPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int getColorForApp(String packageName) {
        try (Cursor cursor = database.query(TABLE_APPS, new String[]{"app_color"}, "package_name = ?",
                new String[]{packageName}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }
        return defaultColor();
    }

    /** No caller has a colour of its own, so every call lights in the default colour. */
    public int getColorForContact(String number) {
        return defaultColor();
    }

    private int defaultColor() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("color1", Color.BLUE);
    }
}
