package net.taldano.highway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.PhoneAuthProvider;

import net.taldano.highway.api.ApiService;
import net.taldano.highway.model.ConfigResp;
import net.taldano.highway.stub.StubBackend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the app as Android would, against the stub backend, and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static StubBackend backend;
    private static int accounts;
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void pointAtBackend() throws Exception {
        if (backend == null) {
            backend = StubBackend.start();
        }
        System.setProperty("highway.api", backend.url());
        BaseApplication.config = new ConfigResp.Config();
        if (AGConnectAuth.getInstance() != null) {
            AGConnectAuth.getInstance().signOut();
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Launches the manifest's launcher activity, consents when asked, and returns the MainActivity
     * it opens.
     */
    static MainActivity startApp() {
        Activity splash = launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        View consent = splash.findViewById(R.id.btn_continue);
        if (consent.getVisibility() == View.VISIBLE) {
            consent.performClick();
        }
        return (MainActivity) launch(next());
    }

    /** Pays an order of the user at the backend, so its config answers vip 1. */
    static void becomeVip(String uid) throws Exception {
        ApiService.getInstance().createOrder(uid, 1500).execute();
        backend.markPaid(ApiService.getInstance().getPayList(uid).execute().body().orders.get(0).outTradeNo);
    }

    /** Creates the Activity an Intent names and takes it to the resumed state. */
    static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Pauses and resumes an activity, as when a screen above it closes. */
    static void comeBack(Activity activity) {
        controllers.get(activity).pause().resume();
        idle();
    }

    /** The next Activity the app started, or null. */
    static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (backend answers arrive on it). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, so that answers under way arrive. */
    static void settle() {
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Registers a new phone account, which is then signed in, and answers its number. */
    static String signUp(String password) {
        String phone = String.format("138%08d", ++accounts);
        AGConnectAuth.getInstance().createUser(PhoneAuthProvider.credentialWithPassword("86", phone, password));
        return phone;
    }

    /** The visible texts of a view tree, one a line; buttons in brackets. */
    static String screen(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            out.append(view instanceof android.widget.Button ? "[" + text + "]" : text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
