/*
 * Checks that stored app colours survive closing the database and opening a new connection, and
 * that anything without a colour of its own gets "color1" or, while that is unset, blue.
 */
package belsara.edge.notification;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aStoredAppKeepsItsColourInEveryNewConnection() {
        Database database = new Database(context);
        database.openDatabase();
        database.addApp(new AppDetail("com.example.chat", "Chat", Color.RED));
        database.addApp(new AppDetail("com.example.mail", "Mail", Color.GREEN));
        // Closing this helper and reading through a new one proves the rows were written to the
        // database file.
        database.closeDatabase();

        Database later = new Database(context);
        later.openDatabase();
        assertEquals(2, later.getAppDetails().size());
        // Rows come back sorted by rowid, so the second app inserted is second in the list.
        assertEquals("com.example.mail", later.getAppDetails().get(1).getPackageName());
        assertEquals(Color.RED, later.getColorForApp("com.example.chat"));
        assertEquals(Color.GREEN, later.getColorForApp("com.example.mail"));
        later.closeDatabase();
    }

    @Test
    public void whatHasNoColourOfItsOwnTakesColor1OrBlue() {
        Database database = new Database(context);
        database.openDatabase();
        assertEquals(Color.BLUE, database.getColorForApp("com.example.unknown"));
        assertEquals(Color.BLUE, database.getColorForContact("5551234"));

        // defaultColor reads the preferences on every call, so both fallbacks follow the new value
        // without reopening the database.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("color1", Color.MAGENTA).commit();
        assertEquals(Color.MAGENTA, database.getColorForApp("com.example.unknown"));
        assertEquals(Color.MAGENTA, database.getColorForContact("5551234"));
        database.closeDatabase();
    }
}
