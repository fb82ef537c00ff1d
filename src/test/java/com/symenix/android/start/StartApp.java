package com.symenix.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.app.CoreApplication;
import com.symenix.server.BackendServer;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: what Android does for a user, under Robolectric. It starts the backend stand-in, boots the
 * application of the manifest on a device with Google Play services, launches the launcher activity (or a VIEW
 * intent for -Dlink=<scheme>://<host>/...), runs the main looper while the background work finishes, then prints
 * what a person would see and writes a PNG of the window to target/screens/. It keeps the back stack: an intent the
 * app starts goes to the activity of the manifest that takes it (or to the one in the stack, by its launch mode),
 * or it leaves the app; a finishing activity hands its result to the one under it. -Dsteps takes steps after the
 * launch, separated by ';': "tap <text>", "row <text>", "type <view id name> <text>", "pick <spinner id name>
 * <entry text>", "menu <item id name or title>", "up", "back", "swipe [<text>]", "drawer", "grant", "deny", "link
 * <uri>", "start <activity class> [<uri>] [<extra>=<value> ...]", "push <json file>", "update", "home", "alarms",
 * "notification <text>", "action <title>"; the screen, the app's notifications and the services running are printed
 * after each. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartApp.Host.class, StartApp.Services.class, StartApp.Stop.class, StartApp.Up.class})
public class StartApp {
    private final List<Screen> mStack = new ArrayList<>();
    private Activity mActivity;
    private int mShot;
    private int mToasts;

    /** A screen of the back stack: an activity of the app, or (no controller) a screen outside the app. */
    private static class Screen {
        final ActivityController<? extends Activity> mController;
        final Intent mIntent;
        final int mRequestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            mController = controller;
            mIntent = intent;
            mRequestCode = requestCode;
        }
    }

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(new File("stubs/server/data"));
        startServer(server);
        try {
            installPlayServices();
            // The display's frames come at 60 Hz as the clock goes, and the device's media player plays every stream.
            ShadowChoreographer.setPaused(true);
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
            String link = System.getProperty("link", "");
            start(link.isEmpty() ? launcher() : resolve(link), -1);
            settle();
            print("launch");
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (!step.isEmpty()) {
                    step(step);
                    settle();
                    print(step);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Port 8088, which the app's settings name; another free port, with the settings pointed at it, when taken. */
    private static void startServer(BackendServer server) throws IOException {
        try {
            server.start(8088);
        } catch (IOException taken) {
            server.start(0);
            Backend.pointAt(server);
        }
    }

    /**
     * Google Play services and the Play Store, as on a phone: at the version the manifest's meta-data asks, signed
     * with Google's certificate (Play services' check takes the first of those it knows).
     */
    private static void installPlayServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int version = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getInt("com.google.android.gms.version");
        Field known = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        known.setAccessible(true);
        bytes.setAccessible(true);
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = version;
            info.signatures = new Signature[] {new Signature((byte[]) bytes.invoke(((Object[]) known.get(null))[0]))};
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** A VIEW intent for the link, as a device sends it. */
    private static Intent resolve(String link) {
        return Host.check(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Starts the intent as Android does: the app's activity that takes it, a new one or (where its launch mode or
     * the intent's flags say so) the one in the stack, which gets onNewIntent; or a screen outside the app. The
     * screen on top pauses, and stops once covered.
     */
    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean ours = info != null && app.getPackageName().equals(info.activityInfo.packageName);
        if (ours && last() != null && last().mController == null && last().mIntent.hasCategory(Intent.CATEGORY_HOME)) {
            // the app comes back from the background: the home screen goes, and the app's screen comes on top
            uncover();
        }
        ActivityController<? extends Activity> old = mStack.isEmpty() ? null : last().mController;
        if (old != null) {
            old.pause();
        }
        if (!ours) {
            mStack.add(new Screen(null, intent, requestCode));
        } else {
            int flags = intent.getFlags();
            int mode = info.activityInfo.launchMode;
            boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            int at = -1;
            for (int i = 0; i < mStack.size() && !clearTask; i++) {
                Screen screen = mStack.get(i);
                if (screen.mController != null && screen.mController.get().getClass().getName().equals(info.activityInfo.name)
                        && (i == mStack.size() - 1 || mode >= ActivityInfo.LAUNCH_SINGLE_TASK
                                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                    at = i;
                }
            }
            boolean reuse = at >= 0 && (mode != ActivityInfo.LAUNCH_MULTIPLE || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
            for (int keep = clearTask ? 0 : at < 0 ? mStack.size() : reuse ? at + 1 : at; mStack.size() > keep; ) {
                ActivityController<? extends Activity> closed = mStack.remove(mStack.size() - 1).mController;
                if (closed != null) {
                    closed.get().finish();
                    (closed == old ? closed.stop() : closed).destroy();
                    old = (closed == old) ? null : old;
                }
            }
            ActivityController<? extends Activity> controller;
            if (reuse) {
                controller = mStack.get(at).mController;
                (controller == old ? controller : controller.restart()).newIntent(intent).resume();
                old = (controller == old) ? null : old;
            } else {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
                controller = Robolectric.buildActivity(cls, intent.setClassName(app, cls.getName())).setup();
                mStack.add(new Screen(controller, intent, requestCode));
            }
            mActivity = controller.get();
        }
        if (old != null) {
            old.stop();
        }
    }

    private Screen last() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /**
     * Takes the screen on top off the stack (an outside one by back, a finished activity), hands its result to the
     * activity that comes on top, when that one asked for it, and resumes it.
     */
    private void uncover() {
        Screen done = mStack.remove(mStack.size() - 1);
        Activity finished = done.mController == null ? null : done.mController.get();
        if (finished != null) {
            done.mController.pause();
        }
        Screen top = last();
        if (top != null && top.mController != null) {
            top.mController.restart();
            if (done.mRequestCode >= 0) {
                shadowOf(top.mController.get()).callOnActivityResult(done.mRequestCode,
                        finished == null ? Activity.RESULT_CANCELED : shadowOf(finished).getResultCode(),
                        finished == null ? null : shadowOf(finished).getResultIntent());
            }
            top.mController.resume();
            mActivity = top.mController.get();
        }
        if (finished != null) {
            done.mController.stop().destroy();
        }
    }

    /**
     * Runs the looper, clock and background work until nothing changes, starting the activities the app starts and
     * taking finished ones off the stack.
     */
    private void settle() throws Exception {
        for (int round = 0; round < 60; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            frame();
            for (Runnable call = Services.sCalls.poll(); call != null; call = Services.sCalls.poll()) {
                call.run();
                round = 0;
            }
            if (Up.sParent != null) {
                // the page finishes and its parent comes on top, the one in the stack where there is one
                Intent parent = Up.sParent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Up.sParent = null;
                uncover();
                start(parent, -1);
                round = 0;
            }
            IntentForResult next = shadowOf(mActivity).getNextStartedActivityForResult();
            if (next != null) {
                start(next.intent, next.requestCode);
                round = 0;
            }
            for (int i = mStack.size() - 1; i >= 0; i--) {
                Screen screen = mStack.get(i);
                if (screen.mController != null && screen.mController.get().isFinishing()) {
                    if (i == mStack.size() - 1) {
                        uncover();
                    } else {
                        mStack.remove(i);
                        screen.mController.destroy();
                    }
                    round = 0;
                }
            }
        }
    }

    private void step(String step) throws Exception {
        String[] words = step.split(" ", 3);
        String rest = step.substring(words[0].length()).trim();
        View view;
        switch (words[0]) {
            case "tap":
            case "row":
                view = find(top(), rest);
                if (view == null || !click(view, words[0].equals("row"))) {
                    System.out.println("No " + words[0] + " shows \"" + rest + "\"");
                }
                break;
            case "type":
                int id = mActivity.getResources().getIdentifier(words[1], "id", mActivity.getPackageName());
                ((EditText) top().findViewById(id)).setText(words.length > 2 ? words[2] : "");
                break;
            case "menu":
                MenuItem item = null;
                List<CharSequence> titles = new ArrayList<>();
                Menu menu = new MenuBuilder(mActivity);
                mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
                mActivity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).isVisible()) {
                        titles.add(menu.getItem(i).getTitle());
                        if (rest.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))
                                || rest.equals(idName(mActivity.getResources(), menu.getItem(i).getItemId()))) {
                            item = menu.getItem(i);
                        }
                    }
                }
                if (item == null) {
                    System.out.println("No menu item \"" + rest + "\" among " + titles);
                } else {
                    mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                }
                break;
            case "up":
                mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                        new MenuBuilder(mActivity).add(Menu.NONE, android.R.id.home, Menu.NONE, "Up"));
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (asked() != null) {
                    answer(false);
                } else if (last() != null && last().mController == null) {
                    uncover();
                } else if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    mActivity.onBackPressed();
                }
                break;
            case "swipe":
                view = rest.isEmpty() ? first(top(), ViewPager.class) : find(top(), rest);
                if (view == null) {
                    System.out.println("Nothing to swipe \"" + rest + "\"");
                } else {
                    swipe(view);
                }
                break;
            case "drawer":
                DrawerLayout drawer = (DrawerLayout) first(top(), DrawerLayout.class);
                if (drawer == null || drawer.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_UNLOCKED) {
                    System.out.println("No side menu on screen");
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
                break;
            case "grant":
            case "deny":
                answer(words[0].equals("grant"));
                break;
            case "link":
                start(resolve(words[1]), -1);
                break;
            case "push":
                push(rest);
                break;
            case "update":
                broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED,
                        Uri.fromParts("package", mActivity.getPackageName(), null)));
                break;
            case "home":
                start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), -1);
                break;
            case "alarms":
                alarm();
                break;
            case "notification":
            case "action":
                if (!tapShade(rest, words[0].equals("action"))) {
                    System.out.println("No notification " + (words[0].equals("action") ? "action" : "shows")
                            + " \"" + rest + "\"");
                }
                break;
            case "pick":
                view = find(top(), words[1]);
                if (!(view instanceof Spinner) || !pick((Spinner) view, words.length > 2 ? words[2] : "")) {
                    System.out.println("No spinner " + words[1] + " shows \"" + (words.length > 2 ? words[2] : "") + "\"");
                }
                break;
            case "start":
                start(Host.check(explicit(rest)), -1);
                break;
            default:
                System.out.println("Unknown step: " + step);
        }
    }

    /**
     * A tap on the view: the first clickable view it lies in takes it, or the list, grid or recycler row it lies in.
     * A row goes to the row the view lies in, through the list's item click (a finger's tap on a recycler row).
     */
    private static boolean click(View view, boolean row) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (!row && v.isClickable()) {
                return v.performClick();
            }
            if (v.getParent() instanceof RecyclerView) {
                touch(v);
                return true;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    /** A finger's swipe from right to left across the middle of the view. */
    private void swipe(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            float x = at[0] + view.getWidth() * (0.9f - 0.8f * Math.min(i, 2) / 2);
            MotionEvent event = MotionEvent.obtain(time, time + 20 * i, actions[i], x, y, 0);
            top().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A finger's tap on the middle of the view: down, and up 50 ms later. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, action == MotionEvent.ACTION_UP ? time + 50 : time, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The system's permission dialog on screen, which the user answers; null when none asks. */
    private PermissionsRequest asked() {
        Screen top = last();
        return top != null && top.mController == null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(top.mIntent.getAction())
                ? shadowOf(mActivity).getLastRequestedPermission() : null;
    }

    /** The user's answer in the permission dialog: it closes, and hands the answer back as its result. */
    private void answer(boolean grant) {
        PermissionsRequest asked = asked();
        if (asked == null) {
            System.out.println("No permission request");
            return;
        }
        mStack.remove(mStack.size() - 1);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked.requestedPermissions);
        }
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        last().mController.restart();
        shadowOf(mActivity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        last().mController.resume();
    }

    /**
     * What the push SDK does with a push whose payload (each key a string, as a push carries it) is in the JSON
     * file: the receivers of the manifest get it, its notification shows, the user opens it, and as the receiver
     * leaves that to the SDK, the app's launcher activity starts with the payload.
     */
    private void push(String file) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
        Bundle payload = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            payload.putString(key, json.getString(key));
        }
        if (CoreApplication.getInstance().usingPushWoosh()) {
            pushwoosh(app, payload);
            return;
        }
        System.out.println("Notification: " + payload.getString(PushMessage.EXTRA_ALERT));
        for (String action : new String[] {BaseIntentReceiver.ACTION_PUSH_RECEIVED, BaseIntentReceiver.ACTION_NOTIFICATION_OPENED}) {
            broadcast(new Intent(action).putExtra(BaseIntentReceiver.EXTRA_PUSH_MESSAGE_BUNDLE, payload)
                    .putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, 1));
        }
        app.startActivity(launcher().putExtras(payload).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** Pushwoosh's part: the push service hands the payload to the SDK's receiver, and the user opens the notification it just showed. */
    private static void pushwoosh(Application app, Bundle payload) throws Exception {
        List<Notification> before = shadowOf(notifications()).getAllNotifications();
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtras(payload));
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            if (!before.contains(posted.getNotification())) {
                System.out.println("Notification: " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
                open(posted);
            }
        }
    }

    /** The system's broadcast to each receiver of the manifest that takes it. */
    private static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Shadow.newInstanceOf(info.activityInfo.name)).onReceive(app, new Intent(intent).setClassName(app, info.activityInfo.name));
        }
    }

    /** The clock moves on to the next alarm the app has set, and the alarm goes off. */
    private static void alarm() {
        ShadowAlarmManager alarms = shadowOf(
                (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) {
            System.out.println("No alarm set");
            return;
        }
        long now = next.type <= AlarmManager.RTC ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, next.triggerAtTime - now)));
        alarms.fireAlarm(next);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A tap in the shade on the app's notification that shows the text, or on the action (or the button of its own
     * view) with the title; false when none shows it.
     */
    private static boolean tapShade(String text, boolean action) throws Exception {
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            View shown = find(shade(posted.getNotification()), text);
            if (shown != null && !action) {
                open(posted);
                return true;
            } else if (shown != null && click(shown, false)) {
                return true;
            }
        }
        return false;
    }

    /** The notification opens as a tap does: its content intent goes, and it goes away where it cancels itself. */
    private static void open(StatusBarNotification posted) throws PendingIntent.CanceledException {
        posted.getNotification().contentIntent.send();
        if ((posted.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            notifications().cancel(posted.getTag(), posted.getId());
        }
    }

    /**
     * What the shade shows of the notification: its own view, else (also where a builder's template is its view, as
     * under an older target) its title, text and action buttons.
     */
    private static View shade(Notification notification) {
        Application app = RuntimeEnvironment.getApplication();
        if (notification.contentView != null && notification.extras.getCharSequence(Notification.EXTRA_TITLE) == null) {
            return notification.contentView.apply(app, null);
        }
        LinearLayout shade = new LinearLayout(app);
        for (String key : new String[] {Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
            TextView text = new TextView(app);
            text.setText(notification.extras.getCharSequence(key));
            shade.addView(text);
        }
        for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
            Button button = new Button(app);
            button.setText(action.title);
            button.setOnClickListener(v -> {
                try {
                    action.actionIntent.send();
                } catch (PendingIntent.CanceledException cancelled) {
                    throw new IllegalStateException(cancelled);
                }
            });
            shade.addView(button);
        }
        return shade;
    }

    /** The user opens the spinner and picks the entry showing the text; false when none does. */
    private static boolean pick(Spinner spinner, String text) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (find(spinner.getAdapter().getDropDownView(i, null, spinner), text) != null) {
                spinner.setSelection(i);
                return true;
            }
        }
        return false;
    }

    /**
     * An explicit intent as `am start -n` sends: "<activity class> [<uri>] [<extra>=<value> ...]", each value a
     * number or true/false where it reads as one, else a string.
     */
    private static Intent explicit(String command) {
        String[] parts = command.split(" (?=[\\w.]+=)");
        String[] words = parts[0].split(" ", 2);
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), words[0]);
        if (words.length > 1) {
            intent.setData(Uri.parse(words[1]));
        }
        for (int i = 1; i < parts.length; i++) {
            String[] extra = parts[i].split("=", 2);
            if (extra[1].matches("-?\\d+")) {
                intent.putExtra(extra[0], Integer.parseInt(extra[1]));
            } else if (extra[1].matches("-?\\d*\\.\\d+")) {
                intent.putExtra(extra[0], Double.parseDouble(extra[1]));
            } else if (extra[1].matches("true|false")) {
                intent.putExtra(extra[0], Boolean.parseBoolean(extra[1]));
            } else {
                intent.putExtra(extra[0], extra[1]);
            }
        }
        return intent;
    }

    /** The window on top: a showing dialog, else the activity's. */
    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (dialog != null && dialog.isShowing()) ? dialog.getWindow().getDecorView() : mActivity.getWindow().getDecorView();
    }

    /**
     * The first visible view showing the text (its lines as one), or with it as content description or @id name: the
     * first on screen and not covered by a view drawn over it, else the first.
     */
    private static View find(View view, String text) {
        Predicate<View> shows = v -> (v instanceof TextView
                && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).replace('\n', ' ').trim()))
                || text.equalsIgnoreCase(String.valueOf(v.getContentDescription())) || text.equals(idName(v.getResources(), v.getId()));
        View shown = first(view, shows.and(v -> {
            Rect rect = new Rect();
            if (!v.getGlobalVisibleRect(rect)) {
                return false;
            }
            for (View hit = at(view, rect.centerX(), rect.centerY()); hit != null; hit = hit.getParent() instanceof View ? (View) hit.getParent() : null) {
                if (hit == v) {
                    return true;
                }
            }
            return false;
        }));
        return shown != null ? shown : first(view, shows);
    }

    /** The deepest visible view at the point of the screen, the child drawn last first. */
    private static View at(View view, int x, int y) {
        Rect rect = new Rect();
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                return at(child, x, y);
            }
        }
        return view;
    }

    /** The first visible view of the class. */
    private static View first(View view, Class<? extends View> cls) {
        return first(view, cls::isInstance);
    }

    /** The first visible view, in depth-first order, that the test takes. */
    private static View first(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE || test.test(view)) {
            return view.getVisibility() == View.VISIBLE ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(Resources resources, int id) {
        if (id == View.NO_ID || (id & 0xff000000) == 0) {
            return null;
        }
        try {
            return resources.getResourceEntryName(id);
        } catch (Resources.NotFoundException none) {
            return null;
        }
    }

    private void print(String after) throws IOException {
        StringBuilder out = new StringBuilder();
        // what shows beside the screen: a toast, the app's notifications and the services running
        String device = (ShadowToast.shownToastCount() > mToasts ? "  toast: " + ShadowToast.getTextOfLatestToast() + "\n" : "")
                + status();
        mToasts = ShadowToast.shownToastCount();
        Screen screen = last();
        if (screen == null) {
            System.out.print(out.append("=== after ").append(after).append(": the app is closed\n").append(device));
            return;
        }
        if (screen.mController == null) {
            out.append("=== after ").append(after).append(": outside the app, ").append(screen.mIntent.getAction())
                    .append(screen.mIntent.getData() != null ? " " + screen.mIntent.getData() : "").append('\n').append(device);
            if (asked() != null) {
                out.append("  permission request: ").append(Arrays.toString(asked().requestedPermissions)).append('\n');
            }
            System.out.print(out);
            return;
        }
        out.append("=== after ").append(after).append(": ").append(mActivity.getClass().getSimpleName())
                .append(mActivity.isFinishing() ? " (finishing)" : "")
                .append(", title \"").append(title()).append("\"\n").append(device);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog:\n");
            texts(dialog.getWindow().getDecorView(), out, "    ");
        }
        texts(mActivity.getWindow().getDecorView(), out, "  ");
        System.out.print(out);
        Bitmap bitmap = frame();
        if (bitmap != null) {
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, String.format("screen-%02d.png", mShot++));
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("  picture: " + png.getPath());
        }
    }

    /**
     * Lays out (where a layout is pending) and draws the window on top, as the display does, which also runs the views'
     * animations; null when it has no size.
     */
    private Bitmap frame() {
        View root = top();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        if (root.isLayoutRequested()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The app's notifications as the shade shows them (a button by its @id name where it has no text), and the
     * services running.
     */
    private static String status() {
        StringBuilder out = new StringBuilder();
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            List<String> shown = new ArrayList<>();
            shown(shade(posted.getNotification()), shown);
            out.append("  notification: ").append(String.join(" | ", shown)).append('\n');
        }
        for (ComponentName service : Services.sRunning.keySet()) {
            out.append("  service running: ").append(service.getShortClassName()).append('\n');
        }
        return out.toString();
    }

    private static void shown(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        if (text.length() > 0 || view.hasOnClickListeners()) {
            out.add((view.hasOnClickListeners() ? "[button] " : "")
                    + (text.length() > 0 ? text : idName(view.getResources(), view.getId())));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The action bar's title where the screen has one ("(logo)" where it shows its logo instead), else the window's. */
    private CharSequence title() {
        if (mActivity instanceof AppCompatActivity && ((AppCompatActivity) mActivity).getSupportActionBar() != null) {
            android.support.v7.app.ActionBar bar = ((AppCompatActivity) mActivity).getSupportActionBar();
            return (bar.getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_SHOW_TITLE) != 0 ? bar.getTitle() : "(logo)";
        }
        return mActivity.getTitle();
    }

    /** The visible texts of the view tree, with the state of controls and the page a web view loads. */
    private static void texts(View view, StringBuilder out, String indent) {
        if (view.getVisibility() == View.VISIBLE && view instanceof WebView) {
            // Robolectric's web view has no size: its page is printed wherever it lies.
            out.append(indent).append("[web] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(view instanceof EditText ? "[field] " : view.isClickable() ? "[button] " : "")
                    .append(((TextView) view).getText().toString().replace('\n', ' '));
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? " (on)" : " (off)");
            }
            if (!view.isEnabled()) {
                out.append(" (disabled)");
            }
            out.append('\n');
        } else if (view instanceof CompoundButton) {
            out.append(indent).append("[switch] ").append(((CompoundButton) view).isChecked() ? "on" : "off").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }

    /** A service that stops itself is stopped as one the app stops. */
    @Implements(Service.class)
    public static class Stop extends ShadowService {
        @RealObject
        private Service mService;

        @Implementation
        protected void stopSelf() {
            mService.stopService(new Intent(mService, mService.getClass()));
        }
    }

    /** Up to the parent activity, which the activity manager does and Robolectric drops. */
    @Implements(Activity.class)
    public static class Up extends ShadowActivity {
        static Intent sParent;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            sParent = upIntent;
            return true;
        }
    }

    /**
     * The device's part of starting activities that Robolectric leaves out: an intent only the app could take (one
     * naming its own activity, or a link in a scheme of its manifest) that none of its activities takes fails with
     * ActivityNotFoundException; apps outside take every other one.
     */
    @Implements(Instrumentation.class)
    public static class Host extends ShadowInstrumentation {
        private static Set<String> sSchemes;

        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            return super.execStartActivity(who, contextThread, token, target, check(intent), requestCode, options);
        }

        static Intent check(Intent intent) {
            Application app = RuntimeEnvironment.getApplication();
            boolean ours = intent.getComponent() != null ? app.getPackageName().equals(intent.getComponent().getPackageName())
                    : schemes(app).contains(intent.getScheme());
            if (ours && app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                throw new ActivityNotFoundException("No Activity found to handle " + intent);
            }
            return intent;
        }

        /** The link schemes of the manifest's activities, but the web's. */
        private static Set<String> schemes(Application app) {
            if (sSchemes == null) {
                sSchemes = new HashSet<>();
                PackageManager pm = app.getPackageManager();
                try {
                    for (ActivityInfo activity : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                        for (IntentFilter filter : shadowOf(pm).getIntentFiltersForActivity(new ComponentName(app, activity.name))) {
                            for (int i = 0; i < filter.countDataSchemes(); i++) {
                                sSchemes.add(filter.getDataScheme(i));
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException none) {
                    throw new IllegalStateException(none);
                }
                sSchemes.removeAll(Arrays.asList("http", "https"));
            }
            return sSchemes;
        }
    }

    /**
     * The device's part of services: a service the app starts or binds is created once and runs through a
     * ServiceController, after the call, in the order of the calls, as on Android (settle makes the calls). Each start
     * hands the service its own intent; a bind that no service of the device takes fails.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Services extends ShadowContextImpl {
        private static final Map<ComponentName, ServiceController<Service>> sRunning = new HashMap<>();
        private static final Queue<Runnable> sCalls = new ArrayDeque<>();

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            sCalls.add(() -> run(intent).withIntent(intent).startCommand(0, 1));
            return intent.getComponent();
        }

        @Implementation
        @Override
        protected boolean stopService(Intent intent) {
            sCalls.add(() -> {
                ServiceController<Service> service = sRunning.remove(intent.getComponent());
                if (service != null) {
                    service.destroy();
                }
            });
            return sRunning.containsKey(intent.getComponent());
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return false;
            }
            Intent bound = new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            sCalls.add(() -> connection.onServiceConnected(bound.getComponent(), run(bound).get().onBind(bound)));
            return true;
        }

        /** Android calls the connection back on no unbind. */
        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
        }

        private static ServiceController<Service> run(Intent intent) {
            return sRunning.computeIfAbsent(intent.getComponent(),
                    name -> ServiceController.of((Service) Shadow.newInstanceOf(name.getClassName()), intent).create());
        }
    }
}
