/*
 * Drives the settings tab of the home screen: the version row and the update notice, cache size
 * and clearing, language switching that survives a restart, the FAQ, policy and agreement pages,
 * and the five-tap export of the error log after a failed connect. Each test launches home with
 * consent and storage granted, opens settings through openSettings and reads row values through
 * rowContent. FileMessageLiveData is reached through getInstance, and forgetUpdate clears its
 * update value after every test.
 */
package com.pelveren.lercenker.home;

import static com.pelveren.lercenker.home.HomeTestSupport.launchHome;
import static com.pelveren.lercenker.home.HomeTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.UpdateInfo;
import com.pelveren.lercenker.common.util.MultiLanguageUtil;
import com.pelveren.lercenker.common.view.TipRadioButton;
import com.pelveren.lercenker.main.liveData.FileMessageLiveData;
import com.pelveren.lercenker.main.view.ConnectionActivity;
import com.pelveren.lercenker.main.view.HomeActivity;
import com.pelveren.open.link.LinkCode;
import com.pelveren.stubs.camera.ShadowLink;
import com.pelveren.stubs.camera.SimCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Setting the update to null after each test keeps a notice posted by one test from appearing
     * in the next.
     */
    @After
    public void forgetUpdate() {
        // the LiveData outlives the test's application
        FileMessageLiveData.getInstance().getUpdateLiveData().setValue(null);
    }

    /**
     * Clicks the settings tab and settles, returning the activity so calls can chain.
     */
    private static HomeActivity openSettings(ActivityController<HomeActivity> home) {
        home.get().findViewById(R.id.home_tab_setting).performClick();
        settle();
        return home.get();
    }

    private static String rowContent(HomeActivity home, int rowId) {
        // Each settings row shows its value in menu_item_view_content; a row without it makes this
        // throw.
        return ((TextView) home.findViewById(rowId).findViewById(R.id.menu_item_view_content)).getText().toString();
    }

    @Test
    public void versionRowAndTheUpdateNotice() {
        ActivityController<HomeActivity> home = launchHome(true, true);
        // Posting an UpdateInfo for 1.2.0 must show the update dialog and turn on the tip of the
        // settings tab.
        FileMessageLiveData.getInstance().getUpdateLiveData().setValue(
                new UpdateInfo(new UpdateInfo.Data("1.2.0", "修复", "Fixes", "修復")));
        settle();
        Dialog dialog = HomeActivityTest.shownDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TipRadioButton) home.get().findViewById(R.id.home_tab_setting)).isTipOn());
        dialog.dismiss();

        HomeActivity activity = openSettings(home);
        // The row still shows the installed version, 1.1.2; the new-version mark is the right
        // compound drawable, index 2 in left, top, right, bottom order.
        assertEquals("1.1.2", rowContent(activity, R.id.miv_menu_item_app_version));
        TextView content = activity.findViewById(R.id.miv_menu_item_app_version).findViewById(R.id.menu_item_view_content);
        assertNotNull("the new-version mark", content.getCompoundDrawables()[2]);
        // Tapping the row shows the notes as the version, a newline, then the English text.
        activity.findViewById(R.id.miv_menu_item_app_version).performClick();
        settle();
        TextView message = HomeActivityTest.shownDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("1.2.0\nFixes"));
    }

    @Test
    public void cacheSizeShowsAndClearingReducesIt() throws Exception {
        // Writes 3 MiB of zeros into the cache dir, so the row shows a size in M.
        File cached = new File(app.getCacheDir(), "thumbs.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        HomeActivity home = openSettings(launchHome(true, true));
        String before = rowContent(home, R.id.miv_menu_item_clear_cache);
        assertTrue(before, before.endsWith("M"));

        home.findViewById(R.id.miv_menu_item_clear_cache).performClick();
        settle();
        // Confirming the clear dialog deletes the file and refreshes the row to a smaller value
        // that no longer ends in M.
        HomeActivityTest.shownDialog().findViewById(android.R.id.button1).performClick();
        settle();
        assertFalse(cached.exists());
        String after = rowContent(home, R.id.miv_menu_item_clear_cache);
        assertNotEquals(before, after);
        assertFalse(after, after.endsWith("M"));
    }

    @Test
    public void languageSwitchChangesTheTextsAndStaysAfterRestart() {
        ActivityController<HomeActivity> home = launchHome(true, true);
        // Opens the language page from settings and picks Japanese, then goes back.
        openSettings(home).findViewById(R.id.miv_menu_item_muit_language).performClick();
        settle();
        home.get().findViewById(R.id.miv_menu_item_ja).performClick();
        home.get().onBackPressed();
        settle();
        // the home screen was built again in Japanese
        assertEquals("ファイル", ((TextView) home.get().findViewById(R.id.home_tab_file)).getText().toString());
        // The choice is stored in MultiLanguageUtil, so a fresh launch after destroy still shows
        // Japanese tab texts.
        assertEquals(MultiLanguageUtil.Language.JAPANESE, MultiLanguageUtil.getInstance().getLanguageSetting());

        home.pause().stop().destroy();
        ActivityController<HomeActivity> again = launchHome(true, true);
        assertEquals("設定", ((TextView) again.get().findViewById(R.id.home_tab_setting)).getText().toString());
    }

    @Test
    public void faqPageLoadsItsAssetUnderItsTitle() throws Exception {
        HomeActivity home = openSettings(launchHome(true, true));
        // The FAQ row opens a page titled "FAQ" that loads the English FAQ asset.
        home.findViewById(R.id.miv_menu_item_faq).performClick();
        settle();
        assertEquals("FAQ", ((TextView) home.findViewById(R.id.web_title)).getText().toString());
        assertPageLoaded(home, "LercenkerFAQ_En.html");
    }

    @Test
    public void policyAndAgreementPagesLoadTheirAssets() throws Exception {
        HomeActivity home = openSettings(launchHome(true, true));
        // The policy page loads first; back closes it before the agreement row is tapped.
        home.findViewById(R.id.miv_menu_item_privacy_policy).performClick();
        settle();
        assertPageLoaded(home, "privacy-en.html");
        home.onBackPressed();
        settle();
        home.findViewById(R.id.miv_menu_item_user_agreement).performClick();
        settle();
        assertPageLoaded(home, "useragreement-en.html");
    }

    /**
     * Finds the visible WebView, checks that its last URL points at the asset, and opens the asset
     * to check that it holds a title tag, so a wrong file name fails on opening.
     */
    private void assertPageLoaded(HomeActivity home, String asset) throws Exception {
        WebView shown = findShownWebView(home.getWindow().getDecorView());
        assertNotNull(shown);
        assertEquals("file:///android_asset/" + asset, shadowOf(shown).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open(asset)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>"));
        }
    }

    private static WebView findShownWebView(android.view.View view) {
        // Only a shown WebView counts, so a hidden WebView elsewhere in the tree is skipped.
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findShownWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void fiveTapsOnTheTitleExportAFailedConnectsErrorLog() throws Exception {
        // The camera refuses with LINK_ERR_AUTH_NO_PERMIT, so the connect fails and the screen
        // shows retry; this failure is what the exported log must contain.
        SimCamera cam = ShadowLink.camera();
        cam.phoneJoins(false);
        cam.refuseCode = LinkCode.ErrorCode.LINK_ERR_AUTH_NO_PERMIT;
        ActivityController<HomeActivity> home = launchHome(true, true);
        home.get().findViewById(R.id.home_connect).performClick();
        // The recorded start intent is fed into a new ConnectionActivity, which the test builds
        // itself.
        ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        assertTrue(connection.findViewById(R.id.connection_retry).isShown());
        connection.finish();

        HomeActivity activity = openSettings(home);
        // Toasts are reset so that the null check after four taps only sees toasts caused by those
        // taps.
        ShadowToast.reset();
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.tv_setting).performClick();
        }
        // Four taps on the title produce no toast; the fifth exports the log.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_setting).performClick();
        settle();
        // The toast names the export folder under Downloads; that folder must hold exactly one
        // export with an error.log containing the failure line.
        assertEquals(Environment.DIRECTORY_DOWNLOADS + "/MASIGO VIEWER/Log/Error", ShadowToast.getTextOfLatestToast());
        File exports = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MASIGO VIEWER/Log/Error");
        File[] folders = exports.listFiles();
        assertEquals(1, folders.length);
        String log = new String(Files.readAllBytes(new File(folders[0], "error.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("E/Lercenker: connect failed: " + LinkCode.ErrorCode.LINK_ERR_AUTH_NO_PERMIT));
    }
}
