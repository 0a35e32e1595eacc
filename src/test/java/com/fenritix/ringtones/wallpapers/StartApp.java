package com.fenritix.ringtones.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start here: the launcher's part, done in Robolectric (the app's host on this machine)
 * against the API stand-in. It opens ActivitySplash from the LAUNCHER intent, or from the VIEW
 * intent of the deep link given as -Dstart.uri, follows every activity the app starts and prints
 * what each screen shows. Not part of the test run; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private static final long SETTLE_MS = 3000;

    @Test
    public void start() throws Exception {
        TestSupport.host();
        TestSupport.standIn();
        String uri = System.getProperty("start.uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setClass(RuntimeEnvironment.getApplication(), ActivitySplash.class);

        List<Activity> screens = new ArrayList<>();
        screens.add(Robolectric.buildActivity(ActivitySplash.class, intent).setup().get());
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < SETTLE_MS) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (Activity screen : screens) {
                if (next == null) next = shadowOf(screen).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                System.out.println("start " + next.getComponent().getShortClassName());
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(cls, next).setup().get());
                quietSince = System.currentTimeMillis();
            } else if (next != null) {
                System.out.println("intent " + next.getAction() + " " + next.getData());
            }
            Thread.sleep(50);
        }
        for (Activity screen : screens) {
            System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : "")
                    + ": " + screen.getTitle());
            if (!screen.isFinishing()) print(screen.getWindow().getDecorView(), new int[]{0});
        }
    }

    /** The texts the screen shows, in layout order, at most 40 lines. */
    private static void print(View view, int[] lines) {
        if (lines[0] >= 40 || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines[0]++;
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int limit = view instanceof AbsListView ? Math.min(group.getChildCount(), 5) : group.getChildCount();
            for (int i = 0; i < limit; i++) print(group.getChildAt(i), lines);
        }
    }
}
