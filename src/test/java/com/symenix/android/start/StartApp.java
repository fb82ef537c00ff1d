package com.symenix.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melvoto.android.core.Backend;
import com.melvoto.android.core.activity.StartupActivity;
import com.symenix.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: what Android does for a user, under Robolectric. It starts the backend stand-in, boots the
 * application of the manifest, launches StartupActivity from its launcher intent (or a VIEW intent for
 * -Dlink=<scheme>://<host>/...), runs the main looper while the background work finishes, then prints what a
 * person would see and writes a PNG of the window to target/screens/. -Dsteps takes steps after the launch,
 * separated by ';': "tap <text>", "type <view id name> <text>", "back", "link <uri>"; the screen is printed
 * after each. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private Activity mActivity;
    private int mShot;

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(new File("stubs/server/data"));
        startServer(server);
        try {
            String link = System.getProperty("link", "");
            if (link.isEmpty()) {
                show(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class));
            } else {
                show(resolve(link));
            }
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

    /** A VIEW intent for the link, sent to the activity whose intent filter takes it, as Android does. */
    private static Intent resolve(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalArgumentException("No activity takes " + link);
        }
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private void show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        mActivity = controller.get();
    }

    /** Runs the looper, clock and background work until nothing changes, following started activities. */
    private void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 60; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null && mActivity != null) {
                next = shadowOf(mActivity).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                show(next);
                round = 0;
            }
        }
    }

    private void step(String step) throws Exception {
        String[] words = step.split(" ", 3);
        switch (words[0]) {
            case "tap":
                View view = find(top(), step.substring(4).trim());
                if (view == null) {
                    System.out.println("No view shows \"" + step.substring(4).trim() + "\"");
                    return;
                }
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                break;
            case "type":
                int id = mActivity.getResources().getIdentifier(words[1], "id", mActivity.getPackageName());
                ((EditText) top().findViewById(id)).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    mActivity.onBackPressed();
                }
                break;
            case "link":
                show(resolve(words[1]));
                break;
            default:
                System.out.println("Unknown step: " + step);
        }
    }

    /** The window on top: a showing dialog, else the activity's. */
    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (dialog != null && dialog.isShowing()) ? dialog.getWindow().getDecorView() : mActivity.getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print(String after) throws IOException {
        StringBuilder out = new StringBuilder();
        out.append("=== after ").append(after).append(": ").append(mActivity.getClass().getSimpleName())
                .append(mActivity.isFinishing() ? " (finishing)" : "")
                .append(", title \"").append(title()).append("\"\n");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog:\n");
            texts(dialog.getWindow().getDecorView(), out, "    ");
        }
        texts(mActivity.getWindow().getDecorView(), out, "  ");
        System.out.print(out);
        View root = top();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, String.format("screen-%02d.png", mShot++));
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("  picture: " + png.getPath());
        }
    }

    /** The action bar's title where the screen has one, else the window's. */
    private CharSequence title() {
        if (mActivity instanceof AppCompatActivity && ((AppCompatActivity) mActivity).getSupportActionBar() != null) {
            return ((AppCompatActivity) mActivity).getSupportActionBar().getTitle();
        }
        return mActivity.getTitle();
    }

    /** The visible texts of the view tree, with the state of controls. */
    private static void texts(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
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
}
