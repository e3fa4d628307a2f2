/*
 * Runs the app inside Robolectric as a JUnit test started from main, saves a local StoreServer's
 * URL as the store URL, launches the app, and then feeds it text commands. Session keeps its own
 * back stack of ActivityController objects, with a parallel list of request codes. start pushes
 * onto that stack. After each acting command, follow pushes activities the top one started and
 * pops finished ones, passing back their results. Views are looked up across the activity's decor
 * and any showing dialogs. Every wait pumps the main looper through idleUntil, and output goes to
 * standard output and to PNG files.
 */
package com.jaldeza.magento2genericapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldeza.magento2genericapp.classes.PreferenceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import store.StoreServer;

/**
 * The start: runs the app headless (Robolectric) against the store stand-in and drives it with commands
 * from -Dapp.commands (';'-separated) or, with -Dapp.interactive=true, from standard input:
 * click ID | type ID TEXT | menu ID | back | shot NAME.png | texts | tree | wait MS | quit.
 * Screenshots go to target/app/.
 */
public class RunApp {

    public static void main(String[] args) {
        // The property is set only when absent, so a -D value given on the command line wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // main has no Android environment of its own. runClasses runs Session under its @RunWith
        // runner, which sets one up, and the exit code is 0 only when that test passes.
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics make View.draw produce real pixels for shot. The qualifiers fix the screen
     * at 360x640 dp at xhdpi (2x), which is 720x1280 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {

        /**
         * Index-aligned with requestCodes, and the last entry is the top activity. The launch
         * activity is pushed with request code -1.
         */
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final List<Integer> requestCodes = new ArrayList<>();
        private final File outDir = new File("target/app");

        @Test
        public void run() throws Exception {
            outDir.mkdirs();
            StoreServer store = StoreServer.start(0);
            try {
                Application app = RuntimeEnvironment.getApplication();
                System.out.println("store stand-in at " + store.getUrl());
                // The URL is written before the launch activity is started below.
                PreferenceHelper.setStoreUrl(app, store.getUrl());
                System.out.println("application " + app.getClass().getName());

                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                start(launch, -1);
                // Waits up to 20 s for the top activity's responseReceived field to become true.
                // flag returns true when no class declares that field, so such an activity ends
                // the wait at once.
                boolean answered = idleUntil(() -> flag(top(), "responseReceived"), 20000);
                idle(500);
                System.out.println("launched " + top().getClass().getName() + (answered ? ", home answered" : ", no home answer yet"));
                shot("launch.png");

                if (Boolean.getBoolean("app.interactive")) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    String line;
                    // The empty loop body is intended: reading ends at end of input or when
                    // command returns false for quit.
                    while ((line = in.readLine()) != null && command(line.trim())) { }
                } else {
                    // With no property set, the split gives one empty string, which command skips.
                    // The loop stops at the first quit.
                    for (String c : System.getProperty("app.commands", "").split(";")) {
                        if (!command(c.trim())) {
                            break;
                        }
                    }
                }
            } finally {
                // The server is stopped even when the session throws.
                store.stop();
            }
        }

        /** Runs one command; false on quit. */
        private boolean command(String line) throws Exception {
            if (line.isEmpty()) {
                return true;
            }
            System.out.println("> " + line);
            // A limit of 3 keeps spaces in the typed text: "type search red shoes" gives ["type",
            // "search", "red shoes"].
            String[] words = line.split("\\s+", 3);
            String verb = words[0];
            try {
                if (verb.equals("quit")) {
                    return false;
                } else if (verb.equals("click")) {
                    View view = find(words[1]);
                    System.out.println(view == null ? "no view " + words[1] : "clicked: " + view.performClick());
                } else if (verb.equals("type")) {
                    View view = find(words[1]);
                    if (view instanceof TextView) {
                        ((TextView) view).setText(words.length > 2 ? words[2] : "");
                    } else {
                        System.out.println("no text field " + words[1]);
                    }
                } else if (verb.equals("menu")) {
                    // "home" maps to the platform id used for the action bar's home item. Other
                    // names go through id(), which gives 0 when the name is unknown.
                    int id = words[1].equals("home") ? android.R.id.home : id(words[1]);
                    System.out.println("menu: " + shadowOf(top()).clickMenuItem(id));
                } else if (verb.equals("back")) {
                    // Only the callback runs here. If the activity finishes as a result, follow
                    // pops it afterwards.
                    top().onBackPressed();
                } else if (verb.equals("shot")) {
                    shot(words[1]);
                    return true;
                } else if (verb.equals("texts")) {
                    for (View root : roots()) {
                        texts(root);
                    }
                    return true;
                } else if (verb.equals("tree")) {
                    for (View root : roots()) {
                        tree(root, "");
                    }
                    return true;
                } else if (verb.equals("wait")) {
                    idle(Long.parseLong(words[1]));
                } else {
                    System.out.println("commands: click ID | type ID TEXT | menu ID | back | shot NAME.png | texts | tree | wait MS | quit");
                    return true;
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            // Gives the app one second of looper time to react, then brings the stack in line with
            // what it started or finished.
            idle(1000);
            follow();
            return true;
        }

        /**
         * Throws on an empty stack. run pushes the launch activity before any call.
         */
        private Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        /**
         * The previous top is paused and stopped before the new activity is built and driven
         * through setup. Class.forName throws ClassNotFoundException for a class not on the
         * classpath, which follow reports.
         */
        private void start(Intent intent, int requestCode) throws ClassNotFoundException {
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            requestCodes.add(requestCode);
            System.out.println("now on " + cls.getName());
        }

        /** Builds the activities started meanwhile and drops the finished ones. */
        private void follow() throws ClassNotFoundException {
            boolean changed = true;
            while (changed) {
                changed = false;
                ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
                // Only intents naming a component are built as activities. Intents without one are
                // just printed.
                if (next != null && next.intent.getComponent() != null) {
                    try {
                        start(next.intent, next.requestCode);
                        changed = true;
                    } catch (ClassNotFoundException e) {
                        System.out.println("not an activity of the app: " + next.intent);
                    }
                } else if (next != null) {
                    System.out.println("intent sent out: " + next.intent);
                }
                // The bottom activity is never popped. If it finishes, only the message below is
                // printed.
                if (stack.size() > 1 && top().isFinishing()) {
                    int last = stack.size() - 1;
                    ActivityController<? extends Activity> done = stack.remove(last);
                    int requestCode = requestCodes.remove(last);
                    // The shadow is taken before destroy so B's result code and data can still be
                    // read afterwards.
                    ShadowActivity finished = shadowOf(done.get());
                    done.pause().stop().destroy();
                    stack.get(stack.size() - 1).restart().resume();
                    // Only non-negative request codes get a result, so the launch's -1 does not.
                    // receiveResult is given the intent that started the finished activity to
                    // match against the request.
                    if (requestCode >= 0) {
                        shadowOf(top()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
                    }
                    System.out.println("back on " + top().getClass().getName());
                    changed = true;
                }
                idle(300);
            }
            if (top().isFinishing()) {
                System.out.println("the app closed its last screen");
            }
        }

        /** The windows to look in: the top activity, then its showing dialogs (the last shown last). */
        private List<View> roots() {
            List<View> roots = new ArrayList<>();
            roots.add(top().getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.getWindow() != null) {
                    roots.add(dialog.getWindow().getDecorView());
                }
            }
            return roots;
        }

        private int id(String name) {
            Activity activity = top();
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            // getIdentifier returns 0 when the name is missing, so platform ids such as those in
            // android.R.id are tried second. A result of 0 means neither package has the name.
            return id != 0 ? id : activity.getResources().getIdentifier(name, "id", "android");
        }

        /** The view with that id, a dialog's before the activity's. */
        private View find(String name) {
            int id = id(name);
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0 && id != 0; i--) {
                View view = roots.get(i).findViewById(id);
                if (view != null) {
                    return view;
                }
            }
            return null;
        }

        /**
         * Prints non-blank, trimmed texts depth-first in child order. An invisible or gone view is
         * skipped along with its whole subtree.
         */
        private void texts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.toString().trim().length() > 0) {
                    System.out.println(text.toString().trim());
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    texts(group.getChildAt(i));
                }
            }
        }

        /**
         * Prints one line per view, such as: TextView #title "Welcome". Hidden views are listed
         * with their state, but their children are not.
         */
        private void tree(View view, String indent) {
            String id = "";
            // View.NO_ID is -1, so views without an id get no label. getResourceEntryName throws
            // for ids that are not resources, and the number is printed instead.
            if (view.getId() > 0) {
                try {
                    id = " #" + view.getResources().getResourceEntryName(view.getId());
                } catch (RuntimeException e) {
                    id = " #" + view.getId();
                }
            }
            String state = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + state + text);
            if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    tree(group.getChildAt(i), indent + "  ");
                }
            }
        }

        /** target/app/NAME: the top activity with its showing dialogs drawn centred over it. */
        private void shot(String name) throws Exception {
            List<View> roots = roots();
            View decor = roots.get(0);
            // createBitmap rejects a zero size, so a decor view not yet laid out still gives a 1x1
            // image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            for (View dialog : roots.subList(1, roots.size())) {
                canvas.save();
                // Centres each dialog over the decor: a 600-pixel-wide dialog on a 720-pixel decor
                // is moved 60 pixels right. save and restore stop these translations from adding
                // up across dialogs.
                canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
                canvas.restore();
            }
            // The name is used as given, under target/app, with no extension added.
            File file = new File(outDir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + file.getPath());
        }

        /**
         * Walks up the class hierarchy to the first class declaring the field. Returns true only
         * for Boolean.TRUE, false for any other value or when access fails, and true when no class
         * declares it.
         */
        private static boolean flag(Object target, String field) {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(field);
                    f.setAccessible(true);
                    return Boolean.TRUE.equals(f.get(target));
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                } catch (IllegalAccessException e) {
                    return false;
                }
            }
            return true;
        }

        private static void idle(long ms) {
            long end = System.currentTimeMillis() + ms;
            // The limit of ms + 1000 is only a backstop, since the condition itself ends the wait
            // after ms.
            idleUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
        }

        /**
         * Each round runs the main looper for 10 ms of its clock, then sleeps 10 ms of real time
         * so threads outside the looper also progress. Returns the condition's final value, which
         * is false on timeout unless it turned true at the last check. An interrupt restores the
         * flag and ends the wait.
         */
        private static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return done.getAsBoolean();
        }
    }
}
