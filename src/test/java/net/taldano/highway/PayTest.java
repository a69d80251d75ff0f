/*
 * Robolectric tests of the VIP centre (PayActivity) against the stub backend. They cover the tier
 * prices, order creation, the order list, pay-status checks and how the config behaves when the
 * backend is unreachable or failing. openVipCentre signs up, reopens the app and opens the Me
 * tab's first row, leaving main and uid set for comeBack, orders() and the fragment lookups.
 * orders() reads the backend's order list for uid directly, so tests can check what a tap created
 * without going through the UI.
 */
package net.taldano.highway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.agconnect.auth.AGConnectAuth;

import net.taldano.highway.bean.SetBean;
import net.taldano.highway.model.PayListResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class PayTest extends AppTestBase {
    private MainActivity main;
    private String uid;

    /** Signs up, restarts the app and opens the VIP centre from the Me tab's first row. */
    private PayActivity openVipCentre() {
        startApp();
        signUp("secret1");
        uid = AGConnectAuth.getInstance().getCurrentUser().getUid();
        main = startApp();
        main.findViewById(R.id.tab_me).performClick();
        idle();
        ListView menu = main.findViewById(R.id.listView);
        menu.performItemClick(null, 0, 0);
        PayActivity pay = (PayActivity) launch(next());
        // Waits until tipsView has text, which the first test compares with config.tips, so every
        // test starts with the loaded screen.
        await(() -> ((TextView) pay.findViewById(R.id.tipsView)).length() > 0);
        return pay;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A tier counts as picked only when its background is a ColorDrawable in colorAccent; any
     * other background reads as not picked.
     */
    private static boolean picked(Activity screen, int id) {
        return screen.findViewById(id).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) screen.findViewById(id).getBackground()).getColor()
                == screen.getResources().getColor(R.color.colorAccent);
    }

    private List<PayListResp.Order> orders() throws Exception {
        // Runs the order-list request on the test thread and returns the orders field of the
        // response body.
        return net.taldano.highway.api.ApiService.getInstance().getPayList(uid).execute().body().orders;
    }

    @Test
    public void theVipCentreShowsTheBackendsPricesAndTiersPickTheirPrice() {
        PayActivity pay = openVipCentre();
        assertEquals("15元/月", text(pay, R.id.firstPay));
        assertEquals("68元/半年", text(pay, R.id.secondPay));
        assertEquals("128元/年", text(pay, R.id.thirdPay));
        assertEquals(BaseApplication.config.tips, text(pay, R.id.tipsView));
        // The middle tier is chosen on open, so the price field starts at "68".
        assertTrue(picked(pay, R.id.secondPay));
        assertEquals("68", text(pay, R.id.et_pay_price));

        // Each tier click moves the highlight and rewrites the price field: third gives "128",
        // first gives "15".
        pay.onThirdPayClick(null);
        assertEquals("128", text(pay, R.id.et_pay_price));
        assertTrue(picked(pay, R.id.thirdPay) && !picked(pay, R.id.secondPay));
        pay.onFirstPayClick(null);
        assertEquals("15", text(pay, R.id.et_pay_price));
        assertTrue(picked(pay, R.id.firstPay) && !picked(pay, R.id.thirdPay));
        pay.onBtnVipProtolClick(null);
        assertEquals(AppConfig.VIP_PROTOCOL_PAGE_URL, next().getStringExtra("url"));
    }

    @Test
    public void payingCreatesAnUnpaidOrderThatListsAndOnlyMarkingItPaidMakesVip() throws Exception {
        PayActivity pay = openVipCentre();
        // The order list opens empty because no order exists yet; settle lets its load finish
        // before the count is read.
        pay.onPayListClick(pay.findViewById(R.id.firstPay));
        Activity list = launch(next());
        settle();
        assertEquals(0, ((ListView) list.findViewById(R.id.listView)).getCount());

        // Paying first asks through a 提示 dialog. Its positive button checks agreeRadio and goes on
        // to create the order.
        pay.onPayClick(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(((RadioButton) pay.findViewById(R.id.agreeRadio)).isChecked());
        // Order creation completes asynchronously, so the test polls the backend until one order
        // exists and turns request failures into assertion errors.
        await(() -> {
            try {
                return orders().size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The price is stored in hundredths: the 68 tier gives 6800, which the list row shows as
        // "68.00元", and status 0 is shown as 未支付.
        assertEquals(6800, orders().get(0).price);
        assertEquals(0, orders().get(0).status);

        pay.onPayListClick(pay.findViewById(R.id.firstPay));
        ListView rows = launch(next()).findViewById(R.id.listView);
        await(() -> rows.getCount() == 1);
        assertEquals("68.00元  未支付", rows.getItemAtPosition(0));

        comeBack(main);
        // Coming back while the order is unpaid leaves vip at 0. Only after markPaid does the next
        // comeBack raise it to 1.
        await(() -> BaseApplication.config.vip == 0);
        backend.markPaid(orders().get(0).outTradeNo);
        comeBack(main);
        await(() -> BaseApplication.config.vip == 1);
    }

    @Test
    public void anUnpaidOrderOpensTheVipCentreOncePerHourAndAPaidOneNever() throws Exception {
        openVipCentre();
        // Creates an unpaid order for 1500 directly through the API, bypassing the screen.
        net.taldano.highway.api.ApiService.getInstance().createOrder(uid, 1500).execute();
        String order = orders().get(0).outTradeNo;
        main.findViewById(R.id.tab_map).performClick();
        idle();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        MapFragment map = (MapFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
        // Home's check finds the order unpaid and starts PayActivity. The await is needed because
        // the check answers asynchronously.
        home.getPayStatus(order);
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(PayActivity.class.getName(), next().getComponent().getClassName());
        // Checks by the Map and Home tabs right after that start nothing, because a check has
        // already run.
        map.getPayStatus(order);
        home.getPayStatus(order);
        settle();
        assertNull(next());

        backend.markPaid(order);
        // Removing the can_checked_pay_status key from the "data" preferences clears that
        // restriction. The following check on the now paid order still starts nothing.
        app().getSharedPreferences("data", 0).edit().remove("can_checked_pay_status").commit();
        map.getPayStatus(order);
        settle();
        assertNull(next());
    }

    @Test
    public void theMeTabTakesTheBackendsMenuAndAnUnreachableOrFailingBackendKeepsTheConfig() {
        PayActivity pay = openVipCentre();
        ListView menu = main.findViewById(R.id.listView);
        comeBack(main);
        // The first menu row's name comes from the backend config, so the test waits for it after
        // coming back.
        await(() -> "开通VIP会员".equals(((SetBean) menu.getItemAtPosition(0)).menuName));
        settle();

        // Points the API base at port 9 on localhost, where nothing answers; the next comeBack
        // leaves config.menu unchanged.
        System.setProperty("highway.api", "http://127.0.0.1:9/");
        comeBack(main);
        settle();
        assertEquals("开通VIP会员", BaseApplication.config.menu);

        // A path under the stub that the test treats as failing. Every screen and call after this
        // one requests the backend once more, and config.menu must still hold the earlier value.
        System.setProperty("highway.api", backend.url() + "gone/");
        main.findViewById(R.id.tab_map).performClick();
        comeBack(main);
        main.findViewById(R.id.tab_tel).performClick();
        launch(next());
        launch(new Intent(app(), PayActivity.class));
        ((LoginActivity) launch(new Intent(app(), LoginActivity.class))).requestConfig(null);
        pay.onPayClick(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab0")).getPayStatus("x");
        ((MapFragment) main.getSupportFragmentManager().findFragmentByTag("tab1")).getPayStatus("x");
        settle();
        assertEquals("开通VIP会员", BaseApplication.config.menu);
    }
}
