/*
 * Exercises the home screen under Robolectric: first-start privacy consent, the storage permission
 * request and its banners, the files and settings tabs, full-screen pages with back navigation,
 * starting the connection screen and the double-back exit. Each test starts the screen through
 * launchHome with a chosen consent and storage state. It then drives the screen by clicking views
 * or calling onBackPressed, and calls settle so work posted back to the main looper has run before
 * it asserts. shownDialog, visible and findText read results from the view tree and Robolectric's
 * dialog list, and answer replays the system permission result into the activity.
 */
package com.pelveren.lercenker.home;

import static com.pelveren.lercenker.home.HomeTestSupport.launchHome;
import static com.pelveren.lercenker.home.HomeTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.dialog.PolicyDialog;
import com.pelveren.lercenker.common.util.SPUtil;
import com.pelveren.lercenker.main.view.ConnectionActivity;
import com.pelveren.lercenker.main.view.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The Robolectric application, whose shadow records the activities started and the permissions
     * granted, which the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The dialog on top (the loading dialog may have come and gone since). */
    static Dialog shownDialog() {
        // Walks every dialog Robolectric has recorded and keeps the last one in the list that is
        // still showing, so dismissed dialogs are skipped; returns null when none is showing,
        // which tests use to assert that a dialog closed.
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    private static boolean visible(HomeActivity home, int id) {
        // isShown is true only while the view and all its ancestors are visible and attached, so a
        // view under a hidden page counts as not visible; an id missing from the tree makes
        // findViewById return null and this call throw.
        return home.findViewById(id).isShown();
    }

    @Test
    public void firstStartAsksPolicyAndAgreeIsKept() {
        // No consent and no storage grant, so the policy dialog must be the first thing on screen.
        ActivityController<HomeActivity> home = launchHome(false, false);
        Dialog policy = shownDialog();
        assertTrue(policy instanceof PolicyDialog);
        // button1 is the dialog's positive (agree) button.
        policy.findViewById(android.R.id.button1).performClick();
        settle();
        // The flag is read with default false, so only a stored true passes.
        assertTrue(SPUtil.getInstance().getBoolean("privacy_policy_status", false));
        // agreeing goes on to the storage request
        assertNotNull(shadowOf(home.get()).getLastRequestedPermission());

        // The first screen is torn down before a second launch with consent recorded, which must
        // not show the policy dialog; instanceof on a null result is false, so no dialog at all
        // also passes.
        home.pause().stop().destroy();
        launchHome(true, false);
        assertFalse(shownDialog() instanceof PolicyDialog);
    }

    @Test
    public void declineClosesButConnectAsksAgainAndOpensNothing() {
        ActivityController<HomeActivity> home = launchHome(false, false);
        // button2 is the negative (decline) button, which must close the dialog and leave the flag
        // false.
        shownDialog().findViewById(android.R.id.button2).performClick();
        settle();
        assertNull(shownDialog());
        assertFalse(SPUtil.getInstance().getBoolean("privacy_policy_status", false));

        // Without consent, connect reopens the policy dialog instead of starting
        // ConnectionActivity, and no permission is requested.
        home.get().findViewById(R.id.home_connect).performClick();
        settle();
        assertTrue(shownDialog() instanceof PolicyDialog);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull("nothing is asked before consent", shadowOf(home.get()).getLastRequestedPermission());
    }

    @Test
    public void policyLinkOpensThePolicyPageAndBackShowsTheDialogAgain() {
        ActivityController<HomeActivity> home = launchHome(false, false);
        // The clickable policy link sits in the TextView whose text contains the second message
        // string, found by searching the dialog window's whole view tree.
        TextView message = findText(shownDialog().getWindow().getDecorView(), app.getString(R.string.home_confirm_dialog_message_two));
        Spanned text = (Spanned) message.getText();
        // Calling onClick on the first ClickableSpan acts like a tap on the link.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        spans[0].onClick(message);
        settle();
        // Opening the page dismisses the dialog, loads the English privacy asset into the home
        // screen's web_view and hides the tab bar.
        assertNull(shownDialog());
        WebView page = home.get().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/privacy-en.html", shadowOf(page).getLastLoadedUrl());
        assertFalse("the tab bar hides on a page", visible(home.get(), R.id.home_navigation_layout));

        // Back closes the page and restores the tab bar, and because consent is still missing the
        // policy dialog shows again.
        home.get().onBackPressed();
        settle();
        assertTrue(visible(home.get(), R.id.home_navigation_layout));
        assertTrue(shownDialog() instanceof PolicyDialog);
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order, and
     * returns the first TextView whose text contains part; null if nothing matches.
     */
    private static TextView findText(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void storageRequestShowsWhyAndGrantHidesTheBanners() {
        // Consent given but storage not granted, so launching starts the permission request with
        // the detail banner shown.
        ActivityController<HomeActivity> home = launchHome(true, false);
        assertTrue("the banner tells why while asking", visible(home.get(), R.id.home_permission_detail));
        // A grant hides both the detail banner and the grant tip and shows the success toast.
        answer(home.get(), true);
        assertFalse(visible(home.get(), R.id.home_permission_detail));
        assertFalse(visible(home.get(), R.id.home_permission_grant_tip));
        assertEquals(app.getString(R.string.get_permission_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalShowsTheTipWhoseGrantAsksAgain() {
        ActivityController<HomeActivity> home = launchHome(true, false);
        // A refusal shows the failure toast and leaves the grant tip visible.
        answer(home.get(), false);
        assertEquals(app.getString(R.string.get_permission_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(visible(home.get(), R.id.home_permission_grant_tip));

        // The first request is kept so that a later reference comparison can prove a new request
        // was made.
        ShadowActivity.PermissionsRequest first = shadowOf(home.get()).getLastRequestedPermission();
        // The tip's grant button hides the tip, shows the detail banner again and issues a fresh
        // request.
        home.get().findViewById(R.id.home_permission_grant).performClick();
        settle();
        assertFalse(visible(home.get(), R.id.home_permission_grant_tip));
        assertTrue(visible(home.get(), R.id.home_permission_detail));
        assertTrue(first != shadowOf(home.get()).getLastRequestedPermission());
        // the banner closes on a tap
        home.get().findViewById(R.id.home_permission_detail).performClick();
        assertFalse(visible(home.get(), R.id.home_permission_detail));
    }

    @Test
    public void grantAfterALanguageChangeRefreshesTheFiles() {
        // Storage is refused first, then the language is switched to Japanese through the settings
        // tab.
        ActivityController<HomeActivity> home = launchHome(true, false);
        answer(home.get(), false);
        home.get().findViewById(R.id.home_tab_setting).performClick();
        settle();
        home.get().findViewById(R.id.miv_menu_item_muit_language).performClick();
        settle();
        home.get().findViewById(R.id.miv_menu_item_ja).performClick();
        // Back leaves the language page, and settle lets the rebuilt screen issue its request.
        home.get().onBackPressed();
        settle();
        // the rebuilt home screen asks again
        answer(home.get(), true);
        assertEquals(app.getString(R.string.get_permission_success), ShadowToast.getTextOfLatestToast());
        // A grant on the rebuilt screen must bring up the file list.
        assertTrue(visible(home.get(), R.id.recycler_file_list));
    }

    /** The system permission dialog's answer, sent back the way the system sends it. */
    private void answer(HomeActivity home, boolean grant) {
        // answer must follow a request: if no started intent carries the REQUEST_PERMISSIONS
        // action, request stays null and reading its extras throws.
        Intent request = null;
        // Drains every recorded start and keeps the last permission request, since
        // requestPermissions shows up as a started intent with that action.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                request = started;
            }
        }
        // The names come from the request itself, so the results line up one to one with what was
        // asked.
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) {
                // On a grant the shadow application also records it, so later permission checks in
                // the app see it as granted.
                shadowOf(app).grantPermissions(names[i]);
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Sends names and per-name results back as the reply to that request intent, which the
        // activity receives as its permission result.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        settle();
    }

    @Test
    public void tabsSwitchBetweenFilesAndSettings() {
        // Consent and storage are both granted, so no dialog or request gets in the way.
        ActivityController<HomeActivity> home = launchHome(true, true);
        View settingsTitle = home.get().findViewById(R.id.tv_setting);
        // tv_setting is absent from the tree before the first visit, so findViewById returns null.
        assertNull("settings is built on first visit", settingsTitle);

        home.get().findViewById(R.id.home_tab_setting).performClick();
        settle();
        assertTrue(visible(home.get(), R.id.tv_setting));
        assertTrue(visible(home.get(), R.id.home_navigation_layout));

        home.get().findViewById(R.id.home_tab_file).performClick();
        settle();
        // Back on the files tab, the settings title is no longer shown.
        assertFalse(visible(home.get(), R.id.tv_setting));
    }

    @Test
    public void settingsOnItsFirstVisitHidesTheFiles() {
        ActivityController<HomeActivity> home = launchHome(true, true);
        // The files list shows at start and must be hidden once settings opens for the first time.
        assertTrue(visible(home.get(), R.id.recycler_file_list));

        home.get().findViewById(R.id.home_tab_setting).performClick();
        settle();
        assertTrue(visible(home.get(), R.id.tv_setting));
        assertFalse("the files page is not left under the settings", visible(home.get(), R.id.recycler_file_list));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void settingRowsKeepTheirMarginsOnADenseScreen() {
        ActivityController<HomeActivity> home = launchHome(true, true);
        home.get().findViewById(R.id.home_tab_setting).performClick();
        settle();
        // An extra 100 ms on the looper clock lets the settings layout finish before positions are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = home.get().findViewById(R.id.miv_menu_item_faq);
        assertEquals(2f, home.get().getResources().getDisplayMetrics().density, 0f);

        // the row's style: title 16dp from the left, content 8dp before the arrow
        assertEquals(32, row.findViewById(R.id.menu_item_view_title).getLeft());
        View content = row.findViewById(R.id.menu_item_view_content);
        // 8dp × 2 = 16 px between the content's right edge and the arrow image's left edge.
        assertEquals(16, row.findViewById(R.id.menu_item_view_content_img).getLeft() - content.getRight());
    }

    @Test
    public void processedVideosOpenFullScreenAndBackReturnsToFiles() {
        ActivityController<HomeActivity> home = launchHome(true, true);
        // The crop header opens processed videos full screen, hiding the tab bar; back brings the
        // tab bar back with the files tab checked.
        home.get().findViewById(R.id.iv_file_header_crop).performClick();
        settle();
        assertFalse(visible(home.get(), R.id.home_navigation_layout));
        home.get().onBackPressed();
        settle();
        assertTrue(visible(home.get(), R.id.home_navigation_layout));
        assertTrue(((RadioButton) home.get().findViewById(R.id.home_tab_file)).isChecked());
    }

    @Test
    public void connectOpensTheConnectionScreenOnceAgreed() {
        ActivityController<HomeActivity> home = launchHome(true, true);
        // There is no settle here: the start must be recorded directly by the click.
        home.get().findViewById(R.id.home_connect).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void secondBackWithinASecondExits() {
        ActivityController<HomeActivity> home = launchHome(true, true);
        // The first back only shows the exit tip toast.
        home.get().onBackPressed();
        assertEquals(app.getString(R.string.home_exit_tip), ShadowToast.getTextOfLatestToast());
        // The current manager is kept so that finally can restore it and later tests do not run
        // under the throwing one.
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so installing and later removing this manager is not
        // blocked; checkExit turns System.exit into an exception that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A second back within a second of the first calls System.exit(0), which surfaces here
            // as the message "exit 0".
            home.get().onBackPressed();
            fail("the second back press ends the process");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }
}
