/*
 * Launches the app's launcher activity, follows at most one hand-off to another activity, and
 * checks that the login screen A_logn ends up shown with its login prompt and toast.
 */
package kr.co.zalritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way a phone does: the manifest's launcher activity, its main looper run,
 * then prints what the user sees. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsLogin() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = start(launch);
        // 600 ms of main-looper time lets any start the launcher screen has scheduled take place.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Only one hand-off is followed. If the launcher started nothing, its own screen is the
        // one checked.
        if (next != null) {
            shown = start(next);
        }
        StringBuilder sb = new StringBuilder();
        texts(shown.getWindow().getDecorView(), sb);
        System.out.println("screen: " + shown.getClass().getName() + "\ntexts: " + sb
                + "\ntoast: " + ShadowToast.getTextOfLatestToast());

        assertEquals("activity.A_logn", shown.getClass().getName());
        assertEquals("로그인 후 이용해주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(sb.toString().contains("로그인"));
    }

    /**
     * Builds whichever activity class the intent names and brings it to the resumed state with
     * setup(). A class name that cannot be loaded becomes an IllegalStateException.
     */
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE, along with its
     * children. A TextView adds its text in brackets, or its hint plus an ellipsis when the text
     * is empty: an empty field with hint ID adds "[ID…] ".
     */
    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t.length() > 0) sb.append("[").append(t).append("] ");
            else if (h != null) sb.append("[").append(h).append("…] ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
