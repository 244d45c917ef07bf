/*
 * Runs under InstallProvidersRunner with native graphics, so real drawing produces the saved
 * pictures. start() keeps a list of opened activities and a count of quiet rounds, and each round
 * either builds the next started activity or counts a quiet round. Each new screen is stepped,
 * printed by show and tapped by tap, and when it finishes its result goes to the activity opened
 * before it. The loop ends after start.seconds quiet rounds in a row or once twelve activities
 * have opened.
 */
package vip.qufenqian.idiomgo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;
import vip.qqf.component.splash.lifecycle.InstallProvidersRunner;

/**
 * The host's part of a start (run by ./start, not by the test suite): serves the stand-in backend,
 * launches the manifest's launcher through the real application, lets the looper run and follows
 * each activity that opens, printing its texts and saving a picture of it under target/screens/.
 * Where a screen shows a button with the text of start.tap ("同意" by default), it taps it as the
 * user would, and hands a screen's result back to the one that asked for it.
 */
@RunWith(InstallProvidersRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The data folder and port can be set with start.data and start.port, defaulting to
        // stubs/data and 18080.
        StubServer server = StubServer.start(new File(System.getProperty("start.data", "stubs/data")),
                Integer.getInteger("start.port", 18080));
        System.setProperty("qfq.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // All permissions the app requests at start are granted up front, so no permission request
        // can interrupt the walk.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        File screens = new File("target/screens");
        screens.mkdirs();
        // The package manager resolves the manifest's launcher, which seeds the first round.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> opened = new ArrayList<>();
        // Counts rounds in a row that started no activity, each about a second of looper time; any
        // opened activity resets it to 0.
        int quiet = 0;
        while (quiet < Integer.getInteger("start.seconds", 10) && opened.size() < 12) {
            if (next != null && next.getComponent() != null) {
                // For an activity alias, targetActivity names the real class, so it is preferred
                // over the alias's own name; asSubclass throws if the class is not an Activity.
                ActivityInfo info = app.getPackageManager().getActivityInfo(next.getComponent(), 0);
                String name = info.targetActivity != null ? info.targetActivity : info.name;
                Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, next).setup().get();
                opened.add(activity);
                run(1);
                show(opened.size(), activity, screens);
                tap(activity, System.getProperty("start.tap", "同意"));
                // A finishing screen's result goes to the activity opened just before it, with the
                // screen's own intent passed as the request.
                if (activity.isFinishing() && opened.size() > 1) {
                    Activity caller = opened.get(opened.size() - 2);
                    shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                    run(1);
                }
                quiet = 0;
            } else {
                quiet++;
            }
            run(1);
            // Returns null when nothing new was started, which the next round counts as quiet.
            next = shadowOf(app).getNextStartedActivity();
        }
        // The last screen is shown once more with the next index, to capture its state after the
        // final rounds.
        if (!opened.isEmpty()) {
            show(opened.size() + 1, opened.get(opened.size() - 1), screens);
        }
        server.stop();
    }

    private static void run(int seconds) throws InterruptedException {
        // Each second is ten steps of 100 ms of looper time, with a 20 ms real sleep so background
        // threads can answer.
        for (int i = 0; i < 10 * seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void tap(Activity activity, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so the loop below keeps only
        // visible, clickable views whose text equals the target exactly. Only the first such view
        // is clicked; when none matches, nothing happens.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
                System.out.println("   tap: " + text);
                view.performClick();
                run(1);
                return;
            }
        }
    }

    private static void show(int index, Activity activity, File screens) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen " + index + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (String text : texts) {
            System.out.println("   " + text);
        }
        // The decor view is measured and laid out at exactly 480x800 to match the bitmap, whatever
        // size it had before.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file name is the two-digit index plus the simple class name, so screen 3 of
        // SplashActivity becomes 03-SplashActivity.png.
        File png = new File(screens, String.format("%02d-%s.png", index, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with all its children, so hidden texts are
        // not printed; the walk is depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
