/*
 * Drives the sign-in, registration, password-reset and account screens from the Me tab. It checks
 * the toasts, dialogs and started intents these screens produce, and AGConnect's current user
 * afterwards. Helpers open the login screen from a fresh app start, fill the two fields, and
 * submit with the agreement checked. Each test starts signed out with a non-VIP config, and
 * backend answers are awaited on the main looper.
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
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.agconnect.auth.AGConnectAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /** Opens LoginActivity from the Me tab's header, signed out. */
    private static LoginActivity openLogin() {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_me).performClick();
        idle();
        // The header opens LoginActivity only while signed out; next() takes the intent it
        // started.
        main.findViewById(R.id.topView).performClick();
        return (LoginActivity) launch(next());
    }

    private static void type(Activity screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.et_phoneNumber)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
    }

    private static int background(Activity screen) {
        // Reads which drawable resource the button's background was created from, so the active
        // and grey states can be compared by id.
        return shadowOf(screen.findViewById(R.id.btn_login).getBackground()).getCreatedFromResId();
    }

    /** Signs in through the login form, agreement checked, and answers the toast. */
    private static String login(LoginActivity login, String phone, String password) {
        type(login, phone, password);
        ((RadioButton) login.findViewById(R.id.agreeRadio)).setChecked(true);
        login.onLoginClick(null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theLoginButtonTurnsActiveOnlyForAValidNumberAndPassword() {
        LoginActivity login = openLogin();
        // Each bad pair breaks one rule: a 10-digit number, a number starting with 2, a 12-digit
        // number, a 5-character password, an empty password.
        for (String[] bad : new String[][]{{"1380013800", "secret1"}, {"23800138000", "secret1"},
                {"138001380001", "secret1"}, {"13800138000", "12345"}, {"13800138000", ""}}) {
            type(login, bad[0], bad[1]);
            assertEquals(R.drawable.grey_button, background(login));
        }
        assertEquals("请输入正确的手机号和密码.", login(login, "13800138000", "12345"));
        type(login, "13800138000", "123456");
        // Six characters is the shortest password that turns the button active.
        assertEquals(R.drawable.shape_button, background(login));
    }

    @Test
    public void loginAsksForTheAgreementFirstAndLinksOpenThePages() {
        startApp();
        // signUp leaves the new account signed in, so it is signed out before the login screen
        // opens.
        String phone = signUp("secret1");
        AGConnectAuth.getInstance().signOut();
        LoginActivity login = openLogin();
        type(login, phone, "secret1");
        login.onLoginClick(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(AGConnectAuth.getInstance().getCurrentUser());
        login.onLoginClick(null);
        // Accepting the dialog checks the agreement box and goes on to sign in with the typed
        // credentials.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(((RadioButton) login.findViewById(R.id.agreeRadio)).isChecked());
        assertEquals("登录成功.", ShadowToast.getTextOfLatestToast());

        // Listed in the reverse of the click order below, to match the order in which next()
        // returns the intents.
        String[][] pages = {{AppConfig.VIP_PROTOCOL_PAGE_URL, "VIP会员协议"}, {AppConfig.PRIVACY_PAGE_URL, "隐私政策"},
                {AppConfig.PROTOCOL_PAGE_URL, "用户协议"}};
        login.onBtnProtolClick(null);
        login.onBtnPrivacyClick(null);
        login.onBtnVipProtolClick(null);
        for (String[] page : pages) { // the newest first
            Intent intent = next();
            assertEquals(page[0], intent.getStringExtra("url"));
            assertEquals(page[1], intent.getStringExtra("name"));
        }
    }

    @Test
    public void signInRefreshesTheConfigAndClosesAndWrongCredentialsAreRefused() throws Exception {
        startApp();
        String phone = signUp("secret1");
        // Paying an order at the stub backend makes the config for this uid answer vip 1.
        becomeVip(AGConnectAuth.getInstance().getCurrentUser().getUid());
        AGConnectAuth.getInstance().signOut();
        LoginActivity login = openLogin();
        // A wrong password and an unknown number get the same invalid-input toast and leave no one
        // signed in.
        assertEquals("请输入正确的手机号和密码.", login(login, phone, "secret2"));
        assertEquals("请输入正确的手机号和密码.", login(login, "13912345678", "secret1"));
        assertNull(AGConnectAuth.getInstance().getCurrentUser());

        assertEquals("登录成功.", login(login, phone, "secret1"));
        // await runs the main looper until the screen closes. By then the backend's config has
        // replaced BaseApplication.config, so vip reads 1.
        await(login::isFinishing);
        assertEquals(1, BaseApplication.config.vip);
        assertTrue(launch(new Intent(app(), LoginActivity.class)).isFinishing());
    }

    @Test
    public void registerCreatesAndSignsInANewAccountOnly() {
        LoginActivity login = openLogin();
        login.onRegisterClick(login.findViewById(R.id.btn_login));
        Activity register = launch(next());
        type(register, "1391234", "secret1");
        ((RegisterActivity) register).onSubmitClick(null);
        assertEquals("请输入正确的手机号和密码.", ShadowToast.getTextOfLatestToast());

        // The number is 139 plus the last eight digits of nanoTime, zero-padded, so reruns are
        // unlikely to hit an existing account.
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        type(register, phone, "secret1");
        ((RegisterActivity) register).onSubmitClick(null);
        assertEquals("注册成功.", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
        // AGConnect reports the phone with a "+86-" prefix. The new account is signed in right
        // after createUser succeeds.
        assertEquals("+86-" + phone, AGConnectAuth.getInstance().getCurrentUser().getPhone());

        // Registering the same number again must fail, show the error and keep the form open.
        register = launch(new Intent(app(), RegisterActivity.class));
        type(register, phone, "secret2");
        ((RegisterActivity) register).onSubmitClick(null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注册失败"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void aResetPasswordReplacesTheOldOne() {
        startApp();
        String phone = signUp("secret1");
        AGConnectAuth.getInstance().signOut();
        LoginActivity login = openLogin();
        login.onForgetPwdClick(login.findViewById(R.id.btn_login));
        Activity forget = launch(next());
        type(forget, phone, "secret2");
        ((ForgetPwdActivity) forget).onSubmitClick(null);
        assertTrue(forget.isFinishing());

        // After the reset only the new password signs in.
        assertEquals("请输入正确的手机号和密码.", login(login, phone, "secret1"));
        assertEquals("登录成功.", login(login, phone, "secret2"));
    }

    @Test
    public void theMeHeaderShowsTheUserWhoCanSignOut() {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_me).performClick();
        idle();
        TextView header = main.findViewById(R.id.tv_nick_name);
        assertEquals("注册/登录", header.getText().toString());

        String phone = signUp("secret1");
        // comeBack pauses and resumes MainActivity; on resume the header rereads the user and
        // shows the phone number.
        comeBack(main);
        assertEquals(phone, header.getText().toString());
        main.findViewById(R.id.topView).performClick();
        Activity user = launch(next());
        // The account screen adds a country prefix to the number, so only the ending is compared.
        assertTrue(((TextView) user.findViewById(R.id.tv_phone)).getText().toString().endsWith(phone));
        ((UserActivity) user).onLogoutClick(null);
        assertTrue(user.isFinishing());
        comeBack(main);
        assertEquals("注册/登录", header.getText().toString());
        main.findViewById(R.id.topView).performClick();
        // Signed out again, the header opens LoginActivity instead of UserActivity.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }
}
