/*
 * Finds the launcher activity through the package manager's launch intent, builds it with
 * Robolectric's setup lifecycle and prints its decor view tree. print walks the tree depth first,
 * adding two spaces of indent per level.
 */
package belsara.edge.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: runs the launcher activity that the manifest names under Robolectric and prints
 * what its screen shows. Not a test; it runs only by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .getComponent().getClassName();
        // asSubclass makes the looked-up class usable with buildActivity and throws if the
        // launcher class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class)).setup().get();
        System.out.println("Screen of " + launcher + ":");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String shown = "";
        if (view instanceof TextView) {
            shown = "\"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // getCreatedFromResId returns 0 when the drawable wasn't made from a resource, so only
            // positive ids are named.
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            shown = image > 0 ? "image " + view.getResources().getResourceEntryName(image) : "";
        } else if (view instanceof ProgressBar) {
            shown = "at " + ((ProgressBar) view).getProgress();
        }
        // Only ids whose top byte is 0x7f, the app's own resources, are named: 0x7f0a0012 >>> 24
        // is 0x7f, while framework ids and NO_ID (-1) stay unnamed.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Views with neither a name nor shown content get no line, but their children are still
        // walked.
        if (!id.isEmpty() || !shown.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + " " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
