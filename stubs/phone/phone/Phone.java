/*
 * Stand-in for the phone (Android's launcher and the user's hand), for the start command and the
 * tests: Robolectric is the host. It resolves the MAIN/LAUNCHER intent from the manifest, grants
 * the permissions a user would, builds the activity, idles the main looper while requests finish,
 * follows the activities the app starts, and reads or draws the screen it lands on.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

public class Phone {

    /** Opens the launcher activity as the home screen does, with the manifest's permissions granted. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        idle(500); // screens opened before finish their queued work
        while (shadowOf(app).getNextStartedActivity() != null) {
            // a fresh start from the home screen: earlier screens' starts are over
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, launcher.activityInfo.name);
        return open(main);
    }

    private static Application prepared;

    /**
     * Lets bindService reach the real services the manifest declares, and explicit broadcasts (an
     * alarm's PendingIntent) reach the receivers it declares, as Android would.
     */
    @SuppressWarnings("unchecked")
    private static void bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (prepared == app) {
            return;
        }
        prepared = app;
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        for (ActivityInfo ri : info.receivers == null ? new ActivityInfo[0] : info.receivers) {
            app.registerReceiver((BroadcastReceiver) Class.forName(ri.name).newInstance(), new IntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }
        if (info.services == null) {
            return;
        }
        for (ServiceInfo si : info.services) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(si.name);
            Intent intent = new Intent(app, cls);
            IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), binder);
        }
    }

    /** Builds, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        bindServices();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets time pass on the main looper and the network threads. */
    public static void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits (bounded, 20 s) until the condition holds, idling the main looper. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Follows the activities the app starts from this one until none starts for five seconds. */
    public static Activity follow(Activity screen, long maxMillis) throws Exception {
        long quiet = 0;
        for (long t = 0; t < maxMillis && quiet < 5000; t += 100, quiet += 100) {
            idle(100);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = open(next);
                quiet = 0;
            }
        }
        return screen;
    }

    /** The screen's class and the texts a user sees on it. */
    public static String describe(Activity screen) {
        StringBuilder sb = new StringBuilder(screen.getClass().getName()).append('\n');
        texts(screen.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Draws the screen into a PNG (needs Robolectric's native graphics). */
    public static void screenshot(Activity screen, File png) throws Exception {
        View root = screen.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
