/*
 * Robolectric tests of the Map tab. They cover the location permission prompt, the camera
 * following the user, a touch that stops following, the location client being released on pause,
 * and the sign-in, VIP and free-use gating of the traffic, locate and route buttons. openMap
 * drives the app to the Map tab and stores the MainActivity in main, which background, tap and
 * answerPermissions read, so each test calls openMap before those helpers. reportLocation feeds a
 * fix through the shadow LocationManager, and answerPermissions replies to the activity's last
 * permission request.
 */
package net.taldano.highway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MyLocationStyle;
import com.huawei.agconnect.auth.AGConnectAuth;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

public class MapTest extends AppTestBase {
    /**
     * Both location permissions, in the order granted up front; answerPermissions checks that the
     * request asked for exactly two.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private MainActivity main;

    /**
     * The first startApp gives signUp a running app. The second startApp after sign-up, and after
     * becomeVip, reopens the app so the Map tab is built with that account state. The fragment is
     * then looked up by the tag "tab1".
     */
    private MapFragment openMap(boolean signedIn, boolean vip) throws Exception {
        startApp();
        if (signedIn) {
            signUp("secret1");
            if (vip) {
                // becomeVip needs the uid of the account signUp just created, read back from
                // AGConnectAuth's current user.
                becomeVip(AGConnectAuth.getInstance().getCurrentUser().getUid());
            }
        }
        main = startApp();
        main.findViewById(R.id.tab_map).performClick();
        idle();
        settle();
        return (MapFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
    }

    private static AMap map(MapFragment fragment) {
        return ((MapView) fragment.getView().findViewById(R.id.mapView)).getMap();
    }

    /**
     * Stamps the fix with the current wall-clock and elapsed-realtime times, simulates it through
     * the shadow LocationManager, then idles so listeners on the main looper receive it.
     */
    private static void reportLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /**
     * Returns the drawable resource the view's background was inflated from, so tests can compare
     * it with R.drawable ids such as nav_slot or traffic_on.
     */
    private int background(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    /**
     * Gives both requested permissions the same result and calls onRequestPermissionsResult
     * directly, as the system would after its own dialog.
     */
    private void answerPermissions(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        idle();
    }

    /** The Map tab's own 提示 dialog, or null, wherever Home's login prompts fall. */
    private static AlertDialog prompt() {
        // Searches every shown dialog rather than only the latest, casts each one to AlertDialog
        // and returns the first whose title matches.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> "提示".equals(shadowOf((AlertDialog) d).getTitle())).findFirst().orElse(null);
    }

    private static long tipsShown(ShadowWindowManagerImpl windows) {
        // Counts views in the shadow window manager whose layout height is 119; the tests read
        // that count as the tip overlay being shown (1) or gone (0).
        return windows.getViews().stream().filter(v -> v.getLayoutParams().height == 119).count();
    }

    @Test
    public void firstOpenAsksForLocationAndAGrantStartsIt() throws Exception {
        MapFragment map = openMap(false, false);
        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(WindowManager.class));
        assertEquals(1, tipsShown(windows));
        prompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The grant is recorded before the result is delivered, so any permission check the
        // fragment makes on receiving the result finds both permissions held.
        shadowOf(app()).grantPermissions(LOCATION);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        // One fix at 39.9, 116.4 is enough: the camera centres on latitude 39.9 at zoom 17.
        reportLocation(39.9, 116.4);
        assertEquals(39.9, map(map).getCameraPosition().target.latitude, 1e-9);
        assertEquals(17, map(map).getCameraPosition().zoom, 0);
        // Advances the main looper clock by five seconds and runs the delayed messages due in that
        // time, after which the tip overlay is no longer counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, tipsShown(windows));
    }

    @Test
    public void aDenialTheSystemWouldExplainShowsTheToastAndTheSameDayAsksNoMore() throws Exception {
        MapFragment map = openMap(false, false);
        prompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        for (String permission : LOCATION) {
            // Setting the rationale flag for both permissions makes the denial one the system
            // would explain, which is the case that shows the toast.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals("请允许定位存储等权限，否则无法使用", ShadowToast.getTextOfLatestToast());
        // No fix was reported after the denial, so the map has no camera position yet.
        assertNull(map(map).getCameraPosition());

        // Clearing the shown-dialog list lets prompt() see only dialogs from the second open; null
        // there means no new prompt on the same day.
        ShadowDialog.reset();
        openMap(false, false);
        assertNull(prompt());
    }

    @Test
    public void aTouchStopsFollowingAndPausingStopsLocation() throws Exception {
        // Granting before the tab opens means no prompt is involved and the first fix is followed
        // at once.
        shadowOf(app()).grantPermissions(LOCATION);
        MapFragment map = openMap(false, false);
        reportLocation(39.9, 116.4);
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN on the map view switches the style to LOCATION_TYPE_SHOW and the locate
        // button to nav_orientation. The later fix at 31.2 therefore leaves the camera at 39.9.
        main.findViewById(R.id.mapView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(MyLocationStyle.LOCATION_TYPE_SHOW, map(map).getMyLocationStyle().getMyLocationType());
        assertEquals(R.drawable.nav_orientation, background(R.id.btnLocation));
        reportLocation(31.2, 121.5);
        assertEquals(39.9, map(map).getCameraPosition().target.latitude, 1e-9);

        // The config reference is captured before the pause and resume. The await then passes only
        // once a different object has been assigned to BaseApplication.config, which is a
        // reference comparison.
        Object config = BaseApplication.config;
        map.onPause();
        // Pausing nulls mlocationClient and leaves no location listener registered, and resuming
        // creates a new client.
        assertNull(map.mlocationClient);
        assertTrue(shadowOf(app().getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        map.onResume();
        assertNotNull(map.mlocationClient);
        await(() -> BaseApplication.config != config);
    }

    @Test
    public void signedOutTheMapButtonsAskToLogIn() throws Exception {
        openMap(false, false);
        for (int id : new int[]{R.id.btnTraffic, R.id.btnLocation, R.id.btnSearchBar}) {
            // The reset before each tap makes the latest alert dialog the one that tap opened; the
            // final next() being null shows that none of the taps started an activity.
            ShadowAlertDialog.reset();
            tap(id);
            assertEquals("登录提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        assertNull(next());
    }

    @Test
    public void withoutVipTrafficAndLocateOpenPayAndRoutesHaveThreeFreeUses() throws Exception {
        MapFragment map = openMap(true, false);
        // Without VIP, traffic and locate each start PayActivity, and traffic stays enabled. Each
        // of the first three route taps toasts 免费试用 and opens AmapRouteActivity; the fourth goes
        // to PayActivity.
        tap(R.id.btnTraffic);
        assertEquals(PayActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(map(map).isTrafficEnabled());
        tap(R.id.btnLocation);
        assertEquals(PayActivity.class.getName(), next().getComponent().getClassName());
        for (int i = 0; i < 3; i++) {
            tap(R.id.btnSearchBar);
            assertEquals("免费试用", ShadowToast.getTextOfLatestToast());
            assertEquals("com.amap.api.navi.AmapRouteActivity", next().getComponent().getClassName());
        }
        tap(R.id.btnSearchBar);
        assertEquals(PayActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void vipTogglesTrafficResumesFollowingAndOpensRoutes() throws Exception {
        MapFragment map = openMap(true, true);
        assertEquals(1, BaseApplication.config.vip);
        // For a VIP the traffic button is a plain toggle: the first tap turns traffic off with
        // traffic_off, the second turns it on with traffic_on.
        tap(R.id.btnTraffic);
        assertFalse(map(map).isTrafficEnabled());
        assertEquals(R.drawable.traffic_off, background(R.id.btnTraffic));
        tap(R.id.btnTraffic);
        assertTrue(map(map).isTrafficEnabled());
        assertEquals(R.drawable.traffic_on, background(R.id.btnTraffic));

        long now = SystemClock.uptimeMillis();
        // The touch first stops following, so the locate tap that follows has something to
        // restore: location type 2 and the nav_slot background.
        main.findViewById(R.id.mapView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tap(R.id.btnLocation);
        assertEquals(2, map(map).getMyLocationStyle().getMyLocationType());
        assertEquals(R.drawable.nav_slot, background(R.id.btnLocation));

        // Four route taps, one more than the free allowance, all open the route screen, and no
        // free-use toast is ever shown.
        for (int i = 0; i < 4; i++) {
            tap(R.id.btnSearchBar);
            assertEquals("com.amap.api.navi.AmapRouteActivity", next().getComponent().getClassName());
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
