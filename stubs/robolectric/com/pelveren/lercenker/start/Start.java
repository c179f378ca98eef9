// The start: stands in for what Android does when the launcher icon is tapped (Robolectric is the
// host). It launches the launcher activity with the launcher intent, lets the welcome screen's 2 s
// pass, then plays the user's taps named in the arguments and prints what each screen shows (its
// visible texts); with -Dscreenshot=FILE it also saves each screen as a PNG. It also answers the
// system's permission dialog (grant/deny), reports an asset page's title as the web engine would
// (Robolectric's WebView renders nothing) and runs the firmware server stand-in on 127.0.0.1.
//
// Screens (arguments, in order): home (the default: welcome, then home), agree, decline, grant,
// deny, files, settings, language, lang:<en|hans|hant|ru|ja>, faq, policy, user, clearcache,
// back, connect, restart.
package com.pelveren.lercenker.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelveren.stub.otaserver.OtaServer;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class Start {

    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader: the screens travel as a property.
        System.setProperty("start.screens", String.join(" ", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private static final String ASSET_URL = "file:///android_asset/";
    private static final java.util.Map<View, String> pageText = new java.util.WeakHashMap<>();
    private final java.util.Map<WebView, String> rendered = new java.util.WeakHashMap<>();

    private Application app;
    /** The system's permission dialog on screen, as the request the app started. */
    private Intent pendingPermissions;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private String lastToast;
    private int shot;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        List<String> screens = new ArrayList<>(
                Arrays.asList(System.getProperty("start.screens", "").trim().split("\\s+")));
        screens.removeIf(String::isEmpty);
        // The cloud the app talks to: the firmware server stand-in on the loopback address.
        OtaServer cloud = null;
        try {
            cloud = OtaServer.startDefault(string("ota_base_url"), string("ota_app_id"), string("ota_app_key"));
        } catch (java.io.IOException e) {
            System.out.println("(the firmware server's port is taken: the app finds no cloud) " + e.getMessage());
        }
        // the phone on the camera's Wi-Fi, as a user would join it before connecting
        com.pelveren.stubs.camera.ShadowLink.camera().phoneJoins(false);
        try {
            launch();
            for (String screen : screens) {
                visit(screen);
            }
        } finally {
            if (cloud != null) {
                cloud.stop();
            }
        }
    }

    private String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** The launcher: the launcher intent into a new task, then whatever the app starts. */
    private void launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            intent.setComponent(app.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_ALL).get(0).activityInfo
                    .getComponentName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        open(intent);
        show("welcome");
        // The welcome screen's 2 s: the clock and real time both pass.
        followStarts(2100);
        show("home");
    }

    private void visit(String screen) throws Exception {
        Activity top = top();
        switch (screen) {
            case "home":
                show("home");
                return;
            case "agree":
                clickDialogButton(android.R.id.button1);
                break;
            case "decline":
                clickDialogButton(android.R.id.button2);
                break;
            case "grant":
            case "deny":
                answerPermissions(top, screen.equals("grant"));
                break;
            case "files":
                click(top, "home_tab_file");
                break;
            case "settings":
                click(top, "home_tab_setting");
                break;
            case "language":
                click(top, "miv_menu_item_muit_language");
                break;
            case "faq":
                click(top, "miv_menu_item_faq");
                break;
            case "policy":
                click(top, "miv_menu_item_privacy_policy");
                break;
            case "user":
                click(top, "miv_menu_item_user_agreement");
                break;
            case "clearcache":
                click(top, "miv_menu_item_clear_cache");
                show("clearcache");
                clickDialogButton(android.R.id.button1);
                break;
            case "back":
                // With a dialog showing, Android sends the back key to the dialog's window, which
                // cancels a cancelable dialog; here the top activity gets it, whatever is in
                // front.
                top.onBackPressed();
                break;
            case "connect":
                click(top, "home_connect");
                break;
            case "restart":
                // The task is closed and the launcher icon tapped again; the process stays.
                for (int i = stack.size() - 1; i >= 0; i--) {
                    stack.get(i).pause().stop().destroy();
                }
                stack.clear();
                pendingPermissions = null;
                launch();
                return;
            default:
                if (screen.startsWith("lang:")) {
                    click(top, "miv_menu_item_" + languageRow(screen.substring(5)));
                    top.onBackPressed();
                    break;
                }
                System.out.println("unknown screen: " + screen);
                return;
        }
        followStarts(0);
        show(screen);
    }

    private static String languageRow(String code) {
        switch (code) {
            case "hans": return "hans";
            case "hant": return "hanz";
            case "ru": return "russian";
            case "ja": return "ja";
            default: return "english";
        }
    }

    /** Starts the activity as the system does, the one below going to the background. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                below.destroy();
                stack.remove(below);
            }
        }
        settle(0);
    }

    /** Waits up to waitMs (clock and real time) for activities the app starts, and opens them. */
    private void followStarts(long waitMs) throws Exception {
        long end = System.currentTimeMillis() + waitMs;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
        do {
            settle(0);
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                pendingPermissions = next;
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                if (next.getComponent() == null) {
                    next.setComponent(next.resolveActivity(app.getPackageManager()));
                }
                open(next);
                return;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end + 500);
        // A finished top activity uncovers the one below.
        Activity top = top();
        // Android resumes the uncovered activity as soon as the top one finishes; here it happens
        // only after the whole wait passes with no new start, and not at all when followStarts
        // returns early having opened one.
        if (top != null && top.isFinishing() && stack.size() > 1) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            c.pause().stop().destroy();
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** Runs the main looper and lets background work (Rx io threads) come back to it. */
    private void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < Math.max(rounds, 10); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void click(Activity activity, String idName) throws InterruptedException {
        // On Android, a tap outside a modal dialog goes to the dialog's window, not to the
        // activity behind it; here any showing dialog makes the tap do nothing.
        if (shownDialog() != null) {
            // a dialog in front takes the touch
            System.out.println("(a dialog is in front: tap agree or decline first)");
            return;
        }
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null || !view.isShown()) {
            System.out.println("(nothing to tap: " + idName + ")");
            return;
        }
        view.performClick();
        settle(0);
    }

    /** The dialog on top, if any. */
    private static Dialog shownDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    private void clickDialogButton(int buttonId) throws InterruptedException {
        Dialog dialog = shownDialog();
        View button = dialog != null ? dialog.findViewById(buttonId) : null;
        if (button == null) {
            System.out.println("(no dialog button to tap)");
            return;
        }
        button.performClick();
        settle(0);
    }

    /** The system permission dialog: grants or denies what the app asks for. */
    private void answerPermissions(Activity activity, boolean grant) throws InterruptedException {
        if (pendingPermissions == null) {
            System.out.println("(no permission request)");
            return;
        }
        Intent request = pendingPermissions;
        pendingPermissions = null;
        String[] names = request.getStringArrayExtra(EXTRA_PERMISSION_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) {
                shadowOf(app).grantPermissions(names[i]);
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_PERMISSION_NAMES, names)
                .putExtra(EXTRA_PERMISSION_RESULTS, results));
        settle(0);
    }

    /** Prints the visible texts of the top screen, its dialog and the latest toast. */
    private void show(String name) throws Exception {
        settle(0);
        Intent next;
        while ((next = shadowOf(app).peekNextStartedActivity()) != null
                && ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            pendingPermissions = shadowOf(app).getNextStartedActivity();
        }
        Activity activity = top();
        if (activity == null) {
            System.out.println("=== " + name + ": no activity on screen");
            return;
        }
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")");
        View decor = activity.getWindow().getDecorView();
        renderWebPages(decor);
        print(decor, "  ");
        Dialog dialog = shownDialog();
        View dialogDecor = null;
        if (dialog != null && dialog.getWindow() != null) {
            dialogDecor = dialog.getWindow().getDecorView();
            System.out.println("  [dialog]");
            print(dialogDecor, "    ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  [toast] " + toast);
        }
        lastToast = toast;
        if (pendingPermissions != null) {
            System.out.println("  [system asks for] "
                    + String.join(", ", pendingPermissions.getStringArrayExtra(EXTRA_PERMISSION_NAMES)));
        }
        screenshot(name, decor, dialogDecor);
    }

    /**
     * The web engine's part, which Robolectric's WebView lacks: a page loaded from the assets
     * reports its title to the page's WebChromeClient, as a rendered page does.
     */
    private void renderWebPages(View view) throws Exception {
        if (view instanceof WebView && view.isShown()) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.equals(rendered.get(web)) && url.startsWith(ASSET_URL)) {
                rendered.put(web, url);
                String html;
                try (java.io.InputStream in = app.getAssets().open(url.substring(ASSET_URL.length()))) {
                    html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                }
                java.util.regex.Matcher title = java.util.regex.Pattern.compile("<title>(.*?)</title>").matcher(html);
                if (title.find() && shadowOf(web).getWebChromeClient() != null) {
                    // A rendering WebView reports the document's title with character references
                    // decoded; this passes the raw text between the first pair of title tags, and
                    // only when a screen is printed.
                    shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
                }
                String body = html.replaceAll("(?s).*<body>|</body>.*", "").replaceAll("(?s)<style>.*?</style>", "");
                // Only the &#39; reference is turned back into a character; a browser would decode
                // every entity in the body text.
                pageText.put(web, body.replaceAll("<[^>]+>", "").replace("&#39;", "'").trim());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                renderWebPages(group.getChildAt(i));
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
            String text = pageText.get(view);
            if (text != null) {
                System.out.println(indent + "  " + text.replaceAll("\\s*\n\\s*", "\n" + indent + "  "));
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                String mark = view instanceof CompoundButton && ((CompoundButton) view).isChecked() ? " [selected]" : "";
                Object right = ((TextView) view).getCompoundDrawables()[2];
                System.out.println(indent + text.toString().replace("\n", "\n" + indent) + mark
                        + (right != null ? " [mark]" : ""));
            } else if (((TextView) view).getCompoundDrawables()[2] != null) {
                System.out.println(indent + "[mark]");
            }
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private void screenshot(String name, View decor, View dialogDecor) throws Exception {
        String target = System.getProperty("screenshot");
        if (target == null || target.isEmpty() || decor.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialogDecor != null && dialogDecor.getWidth() > 0) {
            // Android dims behind a dialog by its window's dim amount and places it by its
            // window's gravity; this paints a fixed translucent black and always centres the
            // dialog's decor view.
            canvas.drawARGB(0x66, 0, 0, 0);
            canvas.save();
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f,
                    (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        // FILE holds the latest screen; each screen is also kept as FILE-<n>-<screen>.png.
        File file = new File(target);
        String base = file.getName().replaceFirst("\\.png$", "");
        File numbered = new File(file.getAbsoluteFile().getParentFile(), base + "-" + (++shot) + "-" + name.replace(':', '-') + ".png");
        for (File out : new File[]{numbered, file}) {
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
        System.out.println("  [screenshot] " + numbered.getPath());
    }
}
