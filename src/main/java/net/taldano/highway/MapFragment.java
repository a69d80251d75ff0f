/*
 * Shows a map centred on the device location and gates three map buttons (route planning, traffic
 * layer, re-centering) behind sign-in and the VIP flag in BaseApplication.config. onCreateView
 * builds the map, and initMap either runs the permission flow (at most once per calendar day) or
 * starts a location client. onResume refreshes the signed-in user, re-requests remote config and
 * restarts location; onPause stops and discards the client. onLocationChanged moves the camera
 * only while bGpsFollow is true; a map touch clears it and the location button sets it again. The
 * map view depends on the fragment forwarding each lifecycle call shown here.
 */
package net.taldano.highway;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taldano.highway.api.ApiService;
import net.taldano.highway.model.ConfigResp;
import net.taldano.highway.model.PayStatusResp;
import net.taldano.highway.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as both the location listener of each client built in startLocation and the map touch
 * listener registered in initMap.
 */
public class MapFragment extends Fragment implements AMapLocationListener, AMap.OnMapTouchListener {
    private MapView mMapView;
    /**
     * Obtained once from mMapView in initMap; the button handlers and startLocation dereference
     * it, so initMap has to run in onCreateView before any of them.
     */
    private AMap aMap;
    /**
     * The current user, or null when signed out; every button handler treats null as signed out
     * and shows the login dialog.
     */
    private AGConnectUser userInfo;
    private Button btnSearchBar;
    private Button btnTraffic;
    private Button btnLocation;

    /**
     * Replaced with a new instance on each startLocation; the touch handler and the location
     * button change whichever instance is current and push it back to the map.
     */
    MyLocationStyle myLocationStyle;
    //声明AMapLocationClient类对象
    public AMapLocationClient mlocationClient = null;
    //声明AMapLocationClientOption对象
    AMapLocationClientOption mLocationOption = null;
    /**
     * While true, each successful fix animates the camera to the device; onTouch clears it and the
     * location button sets it again.
     */
    boolean bGpsFollow = true;
    public static final String TAG = "XDY";
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare against it.
     */
    private static final int REQUEST_PERMISSIONS = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        mMapView = view.findViewById(R.id.mapView);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);

        // If the instance is null, userInfo keeps its previous value, which starts out null.
        if(AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        // Created here so the location button has a style to change even before startLocation
        // replaces it.
        myLocationStyle = new MyLocationStyle();

        btnSearchBar = view.findViewById(R.id.btnSearchBar);
        // Signed-out users get the login dialog; VIP users open route planning. Other users open
        // it only while CommonUtils.getFreeCount() is below 3: a count of 2 shows the trial toast
        // and opens the route screen, while a count of 3 opens the pay screen instead.
        btnSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userInfo != null) {
                    //判断用户是否是VIP用户
                    int freeCount = CommonUtils.getFreeCount();
                    // Only a vip value of exactly 1 counts as VIP; any other value falls through
                    // to the trial or pay path.
                    if(BaseApplication.config.vip ==1) {
                        AmapNaviParams params = new AmapNaviParams(null);
                        AmapNaviPage.getInstance().showRouteActivity(getContext(), params, null);

                    } else {
                        //容错代码，用户免费试用3次
                        if(freeCount <3) {
                            showToast("免费试用");
                            AmapNaviParams params = new AmapNaviParams(null);
                            AmapNaviPage.getInstance().showRouteActivity(getContext(), params, null);
                        } else{
                            goPayActivity();
                        }
                    }
                } else {
                    showLoginAlert();
                }
            }
        });

        btnTraffic = view.findViewById(R.id.btnTraffic);
        // VIP-only toggle that reads the live traffic state from the map instead of keeping its
        // own flag, so it starts in step with the enabled default set in initMap.
        btnTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean trafficEnable = aMap.isTrafficEnabled();
                if(userInfo != null) {
                    //判断用户是否是VIP用户
                    if(BaseApplication.config.vip ==1) {
                        if(trafficEnable) {
                            //有交通信息则关闭交通信息
                            aMap.setTrafficEnabled(false);
                            btnTraffic.setBackgroundResource(R.drawable.traffic_off);
                        } else {
                            //添加交通信息
                            aMap.setTrafficEnabled(true);
                            btnTraffic.setBackgroundResource(R.drawable.traffic_on);
                        }
                    } else {
                        goPayActivity();
                    }
                } else {
                    showLoginAlert();
                }
            }
        });

        btnLocation = view.findViewById(R.id.btnLocation);
        // For VIP users, turns following back on and applies raw type 2 to the shared style, which
        // undoes what onTouch set; others are sent to the pay screen.
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(userInfo != null) {
                    //判断用户是否是VIP用户
                    if(BaseApplication.config.vip ==1) {
                        bGpsFollow = true;
                        myLocationStyle.myLocationType(2);
                        aMap.setMyLocationStyle(myLocationStyle);
                        btnLocation.setBackgroundResource(R.drawable.nav_slot);
                    } else {
                        goPayActivity();
                    }
                } else {
                    showLoginAlert();
                }
            }
        });

        /* UI设置 */
        initMap();

        return view;
    }

    /**
     * Fetches remote config asynchronously and replaces BaseApplication.config only when a body
     * arrives; signed-out users send an empty user id. Until the response lands, the buttons keep
     * reading the previous config.
     */
    public void requestConfig() {
        String version = CommonUtils.getVersion();
        String channelName = CommonUtils.getChannelName();
        String userId = "";
        if(userInfo != null) {
            userId = userInfo.getUid();
        }

        ApiService.getInstance().getConfig(userId, version, channelName).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                // Retrofit yields a null body for non-2xx responses, so HTTP errors leave the
                // existing config untouched.
                ConfigResp configResp = response.body();
                if (configResp != null) {
                    BaseApplication.config = configResp.config;
                }
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
                Log.d(TAG, "接口报错");
            }
        });
    }

    /**
     * Returns the package versionName, or "1.0" on any exception, for example when the fragment is
     * not attached and requireActivity throws.
     */
    public String getVersion() {
        try {
            PackageInfo info = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0";
    }
    /* 更新地图 */
    private void initMap() {
        // aMap is assigned only here, so this setup runs once; later calls do nothing.
        if(aMap == null) {
            aMap = mMapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setCompassEnabled(true);  //显示指南针
            uiSettings.setScaleControlsEnabled(true); //比例尺
            // Traffic starts enabled, which is the state the traffic button reads back on its
            // first click.
            aMap.setTrafficEnabled(true); //显示实时路况
            uiSettings.setZoomPosition(1); //地图缩放按钮位置
            uiSettings.setLogoBottomMargin(-50); //logo底部边距

            // Any touch on the map now reaches onTouch and stops camera following.
            aMap.setOnMapTouchListener(this);

            // Runtime permissions exist only from API 23 on. When the daily check has already been
            // used, location starts without asking; a fix that fails for lack of permission is
            // then ignored by the error check in onLocationChanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(canCheckPermission()) {
                    checkPermission();
                } else {
                    startLocation();
                }
            } else {
                startLocation();
            }
        }
    }

    /**
     * Stores today's date under "can_checked_permission" in the "data" preferences before
     * comparing it with the value read just before. So the first call on a given day returns true
     * and any later call that day returns false: last stored the 4th, called on the 5th gives
     * true, called again on the 5th gives false.
     */
    public boolean canCheckPermission() {
        /*保存上次检查权限的时间*/
        SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String lastDate = pref.getString("can_checked_permission", "");
        // The date-only pattern sets the granularity to one day; canCheckPayStatus uses the same
        // scheme with an hourly pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String today = sdf.format(new Date(System.currentTimeMillis()));
        Log.d(TAG, "canCheckPermission:" + today);

        // Written before the comparison, but lastDate already holds the earlier value, so the
        // result is unaffected.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("can_checked_permission", today);
        editor.apply();

        if(lastDate.equals(today)) {
            return false;
        }
        return true;
    }
    private void checkPermission() {
        // Cleared first so repeated checks do not pile up duplicate entries.
        mPermissionList.clear();
        // Collects each listed permission not yet granted; these are exactly the ones the dialog
        // will request.
        for (int i=0; i<sPermissions.length;i++) {
            if (ContextCompat.checkSelfPermission(requireContext(), sPermissions[i])!= PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(sPermissions[i]);
            }
        }

        /**
         * 判断是否还有没有授予的权限
         */

        if(mPermissionList.isEmpty()) {
            // Everything is already granted, so location starts with no prompt.
            startLocation();
        } else {
            // Shows both the timed overlay banner and the blocking permission dialog.
            showAlert();
            showPermissionAlert();
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Agreeing requests the entries of
     * mPermissionList through the fragment, so the result arrives in onRequestPermissionsResult.
     * Cancelling does nothing here, and startLocation still runs from onResume.
     */
    public  void showPermissionAlert(){
        //创建对话框创建器
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        //设置标题
        builder.setTitle("提示");
        //设置内容
        builder.setMessage("请同意获取定位权限，否则无法使用定位和导航功能");
        //设置对话框不可取消
        builder.setCancelable(false);
        //设置确定按钮
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            //点击事件
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads mPermissionList as checkPermission left it when the button is pressed.
                String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组

                requestPermissions(permissions, REQUEST_PERMISSIONS);
            }
        });
        //设置取消按钮
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            //点击事件
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        //使用构建器创建出对话框对象
        AlertDialog dialog = builder.create();
        //显示对话框
        dialog.show();
    }
    /**
     * Adds layout_tips as a top-aligned, translucent, non-focusable, non-touchable window through
     * the activity's WindowManager and removes it after 5000 ms. The one-element array lets the
     * Runnable null the shared reference, so the view is removed at most once.
     */
    public void showAlert(){

        final View alertView =
                LayoutInflater.from(getContext()).inflate(R.layout.layout_tips, null);


        //通过系统服务，获取WindowManager类型对象
        final WindowManager[] windowManager = new WindowManager[]{(WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)};

        if (windowManager[0] != null) {
            //创建布局参数对象
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            //设置窗口标志
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            //设置布局背景透明
            params.format = PixelFormat.TRANSLUCENT;
            //设置对齐方式
            params.gravity = Gravity.TOP;
            //设置坐标位置
            params.y = 30;
            // Raw pixel height, so the banner's on-screen size varies with screen density.
            params.height = 119;

            params.windowAnimations = R.style.popwindowAnimStyle; //设置进入退出动画效果
            //把布局参数对象和需要显示的布局对象添加到WindowManager中。这样，布局就会显示在窗口最上层
            windowManager[0].addView(alertView, params);

            //5秒后移除提示
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    // The null check plus the reset below keep a second run from removing the view
                    // again.
                    if(windowManager[0] != null) {
                        windowManager[0].removeViewImmediate(alertView);
                        windowManager[0] = null;
                    }
                }
            }, 5000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Shows a toast for each denied permission for which the system reports a rationale should
        // be shown. Location starts whatever the outcome.
        for(int i=0;i<grantResults.length;i++) {
            if(grantResults[i]!= PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    showToast("请允许定位存储等权限，否则无法使用");
                }
            }
        }

        startLocation();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Filled by checkPermission and turned into the request array by the permission dialog.
     */
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Coarse and fine location are the only permissions checked and requested.
     */
    String[] sPermissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Destroys any previous client first, so onCreateView and onResume never leave two running.
     * Builds a high-accuracy client with this fragment as listener, then installs a fresh style
     * (type 1, 2000 ms interval) and enables the location layer. If the constructor throws, the
     * method returns before touching the map.
     */
    public void startLocation() {
        if (mlocationClient != null) {
            mlocationClient.onDestroy(); // onCreateView and onResume both start one
        }
        try {
            mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //初始化定位参数。
        mLocationOption = new AMapLocationClientOption();
        // mLocationOption is assigned right after the client here, so it is set whenever
        // mlocationClient is, which onPause relies on.
        mLocationOption.setNoLocReqCgiEnable(false);
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();

        /*
         *显示自定义蓝点
         */
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1); //只定位一次
        myLocationStyle.interval(2000);
        // Needs aMap from initMap; this also discards any style type the touch handler or the
        // location button had set.
        aMap.setMyLocationStyle(myLocationStyle);

        //设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setMyLocationEnabled(true);

        //启动定位
        mlocationClient.startLocation();
    }

    /**
     * Would replace the fragment's own onTouch with a listener that only clears bGpsFollow on
     * ACTION_DOWN, leaving the style and button icon unchanged.
     */
    private void setMapInteractiveListener() {
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                //判断是否是手动控制地图在进行缩放、移动等操作
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    bGpsFollow = false;
                }
            }
        });
    }


    /**
     * Queries an order's status. When status is 0 and the hourly gate allows it, the pay screen
     * opens. A null body, including any HTTP error, ends silently after no logging.
     */
    public void getPayStatus(String orderNo) {
        ApiService.getInstance().getPayStatus(orderNo).enqueue(new Callback<PayStatusResp>() {

            @Override
            public void onResponse(Call<PayStatusResp> call, Response<PayStatusResp> response) {
                PayStatusResp payStatusResp = response.body();
                if(payStatusResp == null) {
                    return;
                }
                // Thanks to && short-circuiting, canCheckPayStatus runs and writes its hourly
                // stamp only when status is 0.
                if(payStatusResp.status ==0 && canCheckPayStatus()) {
                    goPayActivity();
                }

                Log.d(TAG, "payStatusResp.status=" + payStatusResp.status);
            }

            @Override
            public void onFailure(Call<PayStatusResp> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Unlike the permission dialog, this one stays cancelable and has only a confirm button, which
     * opens the login screen.
     */
    public void showLoginAlert() {
        //创建对话框创建器
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        //设置标题
        builder.setTitle("登录提示");
        //设置内容
        builder.setMessage("登录以后使用APP全部功能");
        //设置确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            //点击事件
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goLoginActivity();
            }
        });
        //使用构建器创建出对话框对象
        AlertDialog dialog = builder.create();
        //显示对话框
        dialog.show();
    }

    public void goLoginActivity() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    public void goPayActivity() {
        Intent intent = new Intent(getContext(), PayActivity.class);
        startActivity(intent);
    }

    /**
     * Same once-per-period gate as canCheckPermission, keyed "can_checked_pay_status" with an hour
     * pattern. Calls at 10:05 and 10:50 on the same day give true then false; a call at 11:01
     * gives true again.
     */
    public boolean canCheckPayStatus() {
        /*保存上次检查支付状态的时间*/
        SharedPreferences pref = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String lastTime = pref.getString("can_checked_pay_status", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时");
        String thisTime = sdf.format(new Date(System.currentTimeMillis()));
        Log.d(TAG, "canCheckPayStatus:" + thisTime);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("can_checked_pay_status", thisTime);
        editor.apply();

        if(lastTime.equals(thisTime)) {
            return false;
        }
        return true;
    }

    /*
     * 生命周期方法
     */
    @Override
    public void onDestroy() {
        // Forwarded so the map view releases its resources along with the fragment.
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理。
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        // Reloads the user so a sign-in completed in LoginActivity takes effect when returning
        // here, then refreshes config and restarts location.
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理。
        mMapView.onResume();
        MobclickAgent.onResume(getContext());

        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }

        // Asynchronous; buttons pressed before the reply use the older config.
        requestConfig();
        
        // 页面恢复后刷新定位
        startLocation();
    }

    @Override
    public void onPause() {
        // The location client is stopped and destroyed here and the field is nulled, so
        // startLocation's cleanup check skips it on the next resume.
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理。
        mMapView.onPause();
        MobclickAgent.onPause(getContext());
        if (null != mlocationClient) {
            /**
             * 如果AMapLocationClient是在当前方法中创建的，最后一定要执行此方法并且设置为null，否则会造成内存泄露。
             */
            mlocationClient.stopLocation();
            mLocationOption.setNoLocReqCgiEnable(false);
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its own state into the same bundle.
        mMapView.onSaveInstanceState(outState);
    }


    /**
     * 定位监听
     * */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        //定位失败（如没有权限、没有信号）时不移动地图
        if(amapLocation.getErrorCode() != 0) {
            return;
        }
        // Only reached on a successful fix, so the coordinates are valid.
        LatLng mylocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

        // Zoom 17, zero tilt and zero bearing, so each recenter also resets any user zoom or
        // rotation.
        CameraPosition cp = new CameraPosition(mylocation, 17, 0, 0);//中心点,缩放比例,目标的倾斜度,广角 0-90
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);

        //移动地图到当前的中心点位置
        if(bGpsFollow) {
            aMap.animateCamera(cu); // 移动到中心
        }
    }

    /**
     * On the first touch while following, stops following, switches the style to show-only and
     * swaps the button icon. Later touches do nothing until the location button sets bGpsFollow
     * again.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        if(bGpsFollow) {
            bGpsFollow = false;
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
            aMap.setMyLocationStyle(myLocationStyle);
            btnLocation.setBackgroundResource(R.drawable.nav_orientation);
        }
    }
}
