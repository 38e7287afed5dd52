package com.solmedor.setdiyer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.solmedor.setdiyer.Activities.StartupActivity;
import com.solmedor.setdiyer.statics.staticValues;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

// Does the host's part for the tests and the start runner: fresh storage, and activities started as Android starts them.
public class AppHost {
    private static final Map<Field, Object> defaults = new HashMap<>();
    // every activity that start() started, in order
    public static final List<Activity> shown = new ArrayList<>();

    // empties the app's storage and puts every setting of staticValues back to its first value
    public static void fresh() throws Exception {
        restart();
        delete(new File(staticValues.PATH));
        shown.clear();
    }

    // every setting of staticValues, and StartupActivity's note of an open editor, back to its first value, as in a new process
    public static void restart() throws Exception {
        Field editorOpen = StartupActivity.class.getDeclaredField("cardEditorOpen");
        editorOpen.setAccessible(true);
        editorOpen.setBoolean(null, false);
        for (Field f : staticValues.class.getFields())
            if (!Modifier.isFinal(f.getModifiers())) {
                if (!defaults.containsKey(f))
                    defaults.put(f, f.get(null) instanceof char[] ? ((char[]) f.get(null)).clone() : f.get(null));
                f.set(null, defaults.get(f));
            }
    }

    public static void write(String path, String text) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes());
        }
    }

    public static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null)
            for (File f : files)
                delete(f);
        file.delete();
    }

    // runs the main looper until no background task is left
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
    }

    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
        shown.add(activity);
        settle();
        return activity;
    }

    // the activity that this one started last, started in turn; null when it started none
    public static <T extends Activity> T follow(Activity from) throws Exception {
        settle();
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    // hands the result that the child set to the activity that started it
    public static void result(Activity child, Activity parent) throws InterruptedException {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    // the activity that the intent resolves to in the manifest, started with it
    public static <T extends Activity> T view(Intent intent) throws Exception {
        return start(intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.getComponentName()));
    }

    // chooses the entry of that name in a file dialog's list
    public static void choose(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++)
            if (((String[]) list.getItemAtPosition(i))[0].equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no " + name);
    }

    public static Intent launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return new Intent().setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.getComponentName());
    }

    // from the launcher, each started activity in turn, to the first that starts none (ten at most)
    public static Activity launch() throws Exception {
        Activity showing = start(launcher());
        for (Activity next = follow(showing); next != null && shown.size() < 10; next = follow(showing))
            showing = next;
        return showing;
    }
}
