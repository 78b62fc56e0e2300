package com.alranix.trunk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Not a test: the README's start command. Starts the manifest's launcher activity as Android does,
 * prints every screen and dialog with its visible text, taps forward like a first-time user
 * (accept, next, start, phone login) and follows each activity that is started.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final List<String> TAPS = Arrays.asList("tv_confirm", "iv_next_page", "tv_start", "tv_login_by_phone");

    @Test
    public void start() throws Exception {
        // ---- STAND-IN SERVER: start the server from stubs/ here and point the server-address setting at it ----

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        for (int step = 0; step < 30 && activity != null; step++) {
            Intent next = waitForNext(activity, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean inDialog = dialog != null && dialog.isShowing();
            View root = inDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            if (next == null) {
                System.out.println("\n=== " + activity.getClass().getSimpleName() + (inDialog ? " (dialog)" : "") + " ===");
                print(root);
                View tap = find(root);
                if (tap != null) {
                    System.out.println("> tap " + label(tap));
                    tap.performClick();
                    continue;
                }
                next = waitForNext(activity, 10000);
            }
            if (next == null) {
                System.out.println("(stays on this screen)");
                return;
            }
            activity = launch(next);
        }
    }

    private Activity launch(Intent intent) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        System.out.println("\n--> start " + (name != null ? name : intent) + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        try {
            return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        } catch (Throwable e) {
            System.out.println("(cannot show it here: " + e + ")");
            return null;
        }
    }

    /** Runs the main looper until the activity starts another one, for at most waitMs. */
    private Intent waitForNext(Activity activity, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private static boolean shown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.getParent() instanceof ViewPager) {
            ViewPager pager = (ViewPager) view.getParent();
            return Math.abs(view.getLeft() - pager.getScrollX()) < Math.max(1, pager.getWidth() / 2);
        }
        return true;
    }

    private static String label(View view) {
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        return "[" + (view.getContentDescription() != null ? view.getContentDescription() : view.getClass().getSimpleName()) + "]";
    }

    private static void print(View view) {
        if (!shown(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.isClickable() ? label(view) : "  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.isClickable()) {
            System.out.println(label(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view) {
        if (!shown(view)) {
            return null;
        }
        try {
            if (view.getId() > 0 && TAPS.contains(view.getResources().getResourceEntryName(view.getId()))) {
                return view;
            }
        } catch (android.content.res.Resources.NotFoundException e) {
            // a view id made at run time: no name, not one to tap
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
