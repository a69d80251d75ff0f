/*
 * Robolectric tests of the Me tab menu and the hotline screen. openMenu starts the app, taps the
 * Me tab and returns its ListView. Items are clicked through performItemClick with a null view,
 * and the test reads which intent comes next. The hotline test walks the CALL_PHONE permission
 * through a denial and then a grant, and it also launches TelActivity with a hand-built JSON
 * extra.
 */
package net.taldano.highway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.taldano.highway.bean.SetBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeTelTest extends AppTestBase {

    private static ListView openMenu() {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_me).performClick();
        idle();
        return main.findViewById(R.id.listView);
    }

    @Test
    public void theMenuListsSixRowsAndSendsSignedOutUsersToLogIn() {
        ListView menu = openMenu();
        // Icons in row order: VIP, share, help, privacy, protocol, about; row i must carry
        // icons[i].
        int[] icons = {R.drawable.menu_vip, R.drawable.menu_share, R.drawable.menu_help, R.drawable.menu_privacy,
                R.drawable.menu_protol, R.drawable.menu_about};
        assertEquals(6, menu.getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(icons[i], ((SetBean) menu.getItemAtPosition(i)).iconId);
        }
        // Position 0 is the VIP row; signed out, it toasts 请先登录. and starts LoginActivity instead.
        menu.performItemClick(null, 0, 0);
        assertEquals("请先登录.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        menu.performItemClick(null, 1, 1); // shares through WeChat's SDK, which is not installed here
        assertNull(next());
    }

    @Test
    public void pagesOpenInTheWebViewScreenWhichClosesOnBack() {
        ListView menu = openMenu();
        String[][] pages = {{AppConfig.HELP_PAGE_URL, "使用帮助"}, {AppConfig.PRIVACY_PAGE_URL, "隐私政策"},
                {AppConfig.PROTOCOL_PAGE_URL, "用户协议"}};
        for (int i = 0; i < 3; i++) {
            // Rows 2 to 4 are the web pages, so i = 0 clicks position 2, the help page, and i = 2
            // clicks position 4, the protocol page.
            menu.performItemClick(null, i + 2, i + 2);
            // launch turns the started intent into a running activity so its title view and
            // WebView can be read.
            Activity page = launch(next());
            assertEquals(pages[i][1], ((TextView) page.findViewById(R.id.navigation_title)).getText().toString());
            assertEquals(pages[i][0], shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
            page.onBackPressed();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void aboutShowsVersionChannelAndTheFilingCodeThatOpensItsPage() {
        ListView menu = openMenu();
        // Position 5 is the last row, which opens the about dialog rather than an activity.
        menu.performItemClick(null, 5, 5);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("1.0.0.official", ((TextView) about.findViewById(R.id.version)).getText().toString());
        TextView icp = about.findViewById(R.id.icp);
        assertEquals(AppConfig.ICP_CODE, icp.getText().toString());
        assertEquals(Color.BLUE, icp.getCurrentTextColor());
        // Tapping the blue filing-code text starts an ACTION_VIEW intent for the filing page.
        icp.performClick();
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://beian.miit.gov.cn/#/home", browser.getDataString());
    }

    @Test
    public void hotlinesCallTheTappedNumberOnceCallingIsAllowed() {
        MainActivity main = startApp();
        // The Tel tab starts TelActivity rather than switching fragments, so the test launches
        // that intent to reach the five hotline rows.
        main.findViewById(R.id.tab_tel).performClick();
        Activity tel = launch(next());
        assertEquals("点击拨打电话", ((TextView) tel.findViewById(R.id.navigation_title)).getText().toString());
        ListView rows = tel.findViewById(R.id.listView);
        assertEquals(5, rows.getCount());
        TelMenuBean first = (TelMenuBean) rows.getItemAtPosition(0);
        assertEquals(R.drawable.tel, first.iconId);

        // Without CALL_PHONE, tapping a row only requests the permission, which Robolectric
        // records as an ACTION_REQUEST_PERMISSIONS intent.
        rows.performItemClick(null, 0, 0);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(tel).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        // The results are delivered with request code 1000. A denial the system would explain
        // shows the permissions toast and places no call.
        tel.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请允许拨打电话等权限，否则无法使用", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the next result places the call: an ACTION_CALL intent
        // to "tel:" plus the first row's number.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        tel.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + first.tel, call.getDataString());

        // The second entry has no "tel" field, and the list shows only the first, so a row without
        // a number is left out.
        Intent broken = new Intent(app(), TelActivity.class).putExtra("data", "[{\"name\":\"A\",\"tel\":\"1\"},{\"name\":\"B\"}]");
        assertEquals(1, ((ListView) launch(broken).findViewById(R.id.listView)).getCount());
    }
}
