/*
 * Robolectric tests of the splash consent flow, the Home tab and its city list. The splash shows
 * consent on the first launch. Refusing and then declining exits the process, agreeing starts
 * MainActivity, and later launches skip consent. The Home tests cover the default page, the login
 * prompts, the three free city-list uses that survive restarts, VIP access and a picked city.
 * exitStatus captures System.exit with a temporary SecurityManager so the refusal path can be
 * asserted without ending the test JVM.
 */
package net.taldano.highway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.huawei.agconnect.auth.AGConnectAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashHomeTest extends AppTestBase {

    /**
     * Launches the package's launch intent, the same intent the launcher would send.
     */
    private static Activity launchSplash() {
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    @Test
    public void firstLaunchAsksConsentAndLinksOpenThePages() {
        Activity splash = launchSplash();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layoutView).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_continue).getVisibility());
        // With consent not yet given, the splash starts nothing and waits.
        assertNull(next());

        ((SplashActivity) splash).onBtnProtolClick(null);
        Intent page = next();
        assertEquals(AppConfig.PROTOCOL_PAGE_URL, page.getStringExtra("url"));
        assertEquals("用户协议", page.getStringExtra("name"));
        ((SplashActivity) splash).onBtnPrivacyClick(null);
        page = next();
        assertEquals(AppConfig.PRIVACY_PAGE_URL, page.getStringExtra("url"));
        assertEquals("隐私政策", page.getStringExtra("name"));

        // The back key is consumed (true) and the splash does not finish.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void refusingThenAgreeingContinuesAndLaterLaunchesSkipConsent() {
        Activity splash = launchSplash();
        ((SplashActivity) splash).onBtnRefuseClick(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button's exit runs inside exitStatus while the looper idles, so the status
        // is captured there; 0 is expected.
        assertEquals(0, exitStatus(AppTestBase::idle));
        // After the captured exit, consent has not been recorded, so a relaunch shows the consent
        // layout again.
        assertEquals(View.VISIBLE, launchSplash().findViewById(R.id.layoutView).getVisibility());
        ((SplashActivity) splash).onBtnRefuseClick(null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(AGConnectAuth.getInstance() != null);

        // A later launch hides the consent layout and forwards straight to MainActivity.
        Activity later = launchSplash();
        assertEquals(View.GONE, later.findViewById(R.id.layoutView).getVisibility());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Runs the action and answers the status it exits the process with, stopping the exit. */
    @SuppressWarnings("removal")
    private static int exitStatus(Runnable action) {
        // Extends SecurityException because that is what checkExit is specified to throw, so
        // System.exit throws it back to the caller instead of halting.
        class Exit extends SecurityException {
            final int status;
            Exit(int status) {
                this.status = status;
            }
        }
        SecurityManager previous = System.getSecurityManager();
        // Every other permission check is allowed, including the call in finally that puts the
        // previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
            // If the action returns normally, no exit happened. This AssertionError is not an
            // Exit, so it propagates past the catch.
            throw new AssertionError("no exit");
        } catch (Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void homeLoadsTheDefaultAccountAndAsksSignedOutUsersToLogIn() {
        MainActivity main = startApp();
        WebView web = main.findViewById(R.id.webview);
        assertEquals("https://m.weibo.cn/u/3427645762", shadowOf(web).getLastLoadedUrl());
        assertEquals("北京交警 >", ((Button) main.findViewById(R.id.btnTopView)).getText().toString());
        // Action 0 is ACTION_DOWN; the WebView's touch listener consumes it (returns true).
        assertTrue(shadowOf(web).getOnTouchListener().onTouch(web, android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0)));

        // Signed out, Home opens 登录提示 on its own after loading; the await covers that delay.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录提示", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        ShadowAlertDialog.reset();
        main.findViewById(R.id.btnTopView).performClick();
        assertEquals("登录提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(next());

        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        // Reports the page as fully loaded and then removes the Home fragment before
        // requestConfig. After one more second of looper time, the WebView's last URL must not be
        // a javascript: URL.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        home.requestConfig();
        settle();
        shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void cityListGivesThreeFreeUsesThenPayAndTheCountSurvivesRestarts() {
        startApp();
        signUp("secret1");
        MainActivity main = startApp();
        // The first two taps toast and open WeiboListActivity; the second intent is only consumed.
        main.findViewById(R.id.btnTopView).performClick();
        assertEquals("免费试用", ShadowToast.getTextOfLatestToast());
        assertEquals(WeiboListActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.btnTopView).performClick();
        next();

        // After the restart the third tap still opens the list and the fourth opens PayActivity,
        // so the count of three persists across restarts.
        main = startApp();
        main.findViewById(R.id.btnTopView).performClick();
        assertEquals(WeiboListActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.btnTopView).performClick();
        assertEquals(PayActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void vipOpensTheCityListWithoutSpendingAFreeUse() throws Exception {
        startApp();
        signUp("secret1");
        becomeVip(AGConnectAuth.getInstance().getCurrentUser().getUid());
        MainActivity main = startApp();
        // Waits for the refreshed config to report VIP before tapping. Four taps then use no free
        // turns.
        await(() -> BaseApplication.config.vip == 1);
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.btnTopView).performClick();
            assertEquals(WeiboListActivity.class.getName(), next().getComponent().getClassName());
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        // Clearing vip by hand makes the next tap spend a free use again, with its 免费试用 toast.
        BaseApplication.config.vip = 0;
        main.findViewById(R.id.btnTopView).performClick();
        assertEquals("免费试用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedCityShowsOnHomeAndBackKeepsTheCity() {
        startApp();
        signUp("secret1");
        MainActivity main = startApp();
        main.findViewById(R.id.btnTopView).performClick();
        Activity list = launch(next());
        // Leaving the list with back keeps the default page URL.
        list.onBackPressed();
        comeBack(main);
        WebView web = main.findViewById(R.id.webview);
        assertEquals("https://m.weibo.cn/u/3427645762", shadowOf(web).getLastLoadedUrl());

        main.findViewById(R.id.btnTopView).performClick();
        list = launch(next());
        ListView cities = list.findViewById(R.id.listView);
        String name = (String) cities.getItemAtPosition(1);
        // Picking row 1 finishes the list. Home then labels the button with that name plus " >"
        // and loads a page other than the default one.
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        assertTrue(list.isFinishing());
        comeBack(main);
        assertEquals(name + " >", ((Button) main.findViewById(R.id.btnTopView)).getText().toString());
        assertFalse(shadowOf(web).getLastLoadedUrl().endsWith("3427645762"));
    }
}
