/*
 * Shows a mobile profile page in a WebView and, every 500 ms, injects script that hides or removes
 * its header, links, toolbars, images and videos, while a top button gates access to
 * WeiboListActivity. onResume loads the page, refreshes the signed-in user and requests the remote
 * config. That user, plus BaseApplication.config and a free-use count, decide whether the button
 * opens the list, asks for login or opens PayActivity. jsRunnable runs on mHandler from page-load
 * callbacks until onPause or onDestroy removes it. SharedPreferences hold the chosen profile id
 * and name and the hour of the last pay-status check.
 */
package net.taldano.highway;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.taldano.highway.api.ApiService;
import net.taldano.highway.model.ConfigResp;
import net.taldano.highway.model.PayStatusResp;
import net.taldano.highway.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment
{

    private WebView webview;
    /**
     * Null while nobody is signed in; refreshed in onCreateView and onResume and read by the
     * button handler and the config callback.
     */
    private AGConnectUser userInfo;
    private Button btnMenu;
    /**
     * Main-thread handler that carries the repeating jsRunnable; created in onCreateView, before
     * onResume triggers any page load.
     */
    private Handler mHandler;

    /**
     * The id from getCityCode is appended directly, so the loaded URL is this prefix plus that id.
     */
    private String baseURL="https://m.weibo.cn/u/";


    // Define the constant through the TAG. The TAG is used by Android Studio to filter out the logcat information printed to the console.
    public static final String TAG = "XDY";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // The auth instance is checked first so a missing instance leaves userInfo null instead of
        // throwing.
        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }

        webview = root.findViewById(R.id.webview);
        // Script must be enabled because jsRunnable works by loading "javascript:" URLs into this
        // page.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient(){

            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The 500 ms delay gives the page time to build its DOM before the removal script
                // runs.
                mHandler.postDelayed(jsRunnable, 500);
            }
        });

        mHandler = new Handler();
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reaching 100 percent also schedules the script, so it runs even if
                // onPageFinished is late or missing.
                if(newProgress == 100){
                    mHandler.postDelayed(jsRunnable, 500);
                }
            }
        });

        webview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every touch event, so the WebView never gets taps or
                // scrolls and the page is view-only.
                return true;
            }
        });


        btnMenu = root.findViewById(R.id.btnTopView);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Signed-out users get the login prompt; otherwise vip 1 opens the list, a free
                // count of 0, 1 or 2 opens it with a toast, and 3 or more opens PayActivity.
                if( userInfo == null){
                    showLoginAlert();
                }else {
                    int freeCount = CommonUtils.getFreeCount();
                    if (BaseApplication.config.vip == 1) {
                        //VIP会员
                        Intent intent = new Intent(getContext(), WeiboListActivity.class);
                        startActivity(intent);
                    } else if (freeCount < 3) {
                        showToast("免费试用");
                        Intent intent = new Intent(getContext(), WeiboListActivity.class);
                        startActivity(intent);
                    } else {
                        goPayActivity();
                    }
                }
            }
        });

        return root;
    }

    /**
     * Called from onResume; sends an empty uid when signed out, so the server sees an anonymous
     * request.
     */
    public void requestConfig(){

        String version = CommonUtils.getVersion();
        String channel = CommonUtils.getChannelName();

        String uid = (userInfo!=null)?userInfo.getUid():"";

        ApiService.getInstance().getConfig(uid,version,channel).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {

                // A null body, as with a non-2xx reply, keeps the previous BaseApplication.config
                // unchanged.
                if (response.body() == null) {
                    return;
                }
                BaseApplication.config = response.body().config;

                // The answer may arrive after the fragment has left its activity.
                if (userInfo == null && getActivity() != null){
                    showLoginAlert();
                }
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
                Log.d(TAG,"接口报错");

            }
        });
    }

    /**
     * Adds a tips layout as its own window, 119 px high and 30 px below the top; the not-focusable
     * and not-touchable flags let input reach the app beneath it. The one-element array lets the
     * anonymous Runnable clear the reference, which a plain local could not do. The window is
     * removed after 5000 ms.
     */
    public void showAlert(){
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tips, null);
        final WindowManager windowManager[] = {(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)};
        if (windowManager[0] == null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP;
        params.y = 30;
        params.height = 119;
        params.windowAnimations = R.style.popwindowAnimStyle;
        windowManager[0].addView(contentView, params);



        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (windowManager[0] != null) {
                    // 添加了个判断，看WindowManager对象是否被销毁了，以防销毁了还调用移除方法导致报错
                    windowManager[0].removeViewImmediate(contentView);
                    windowManager[0] = null;
                }
            }
        }, 5000);

    }

    /**
     * Any failure, such as requireActivity throwing when the fragment is detached, returns the
     * fallback "1.1".
     */
    public String getVersion(){

        try {

            PackageInfo info = this.requireActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            return info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            return "1.1";
        }

    }

    public void showToast(String toast){
        Toast.makeText(getActivity(),toast,Toast.LENGTH_SHORT).show();
    }

    /**
     * Queries the server for an order; a status of 0 opens PayActivity, but only when
     * canCheckPayStatus allows it for the current hour.
     */
    public void getPayStatus(String outTradeNo){
        ApiService.getInstance().getPayStatus(outTradeNo).enqueue(new Callback<PayStatusResp>() {
            @Override
            public void onResponse(Call<PayStatusResp> call, Response<PayStatusResp> response) {

                PayStatusResp payStatusResp = response.body();
                if (payStatusResp == null) {
                    return;
                }

                if( payStatusResp.status==0 && canCheckPayStatus()) {
                        goPayActivity();
                }
                Log.d(TAG,"payStatusResp.status="+payStatusResp.status);
            }

            @Override
            public void onFailure(Call<PayStatusResp> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * The dialog has only a confirm button, which opens LoginActivity; dismissing it leaves the
     * user signed out on this screen.
     */
    public void showLoginAlert(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("登录提示");
        builder.setMessage("登录以后使用APP全部功能");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                goLoginActivity();
            }
        });
        builder.show();
    }
    public void goLoginActivity(){
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    public void goPayActivity(){
        Intent intent = new Intent(getContext(), PayActivity.class);
        startActivity(intent);

    }

    /**
     * Throttles to once per clock hour: the stored value is the hour formatted to the hour, and it
     * is overwritten on every call. At 14:05 with "…14时" stored from 14:01 it returns false; at
     * 15:00 it returns true and stores 15.
     */
    public boolean canCheckPayStatus(){

        // The "data" preferences file holds this throttle, separate from the "taldano" file used
        // for the profile.
        SharedPreferences sp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);

        String oldCanCheckStatus = sp.getString("can_checked_pay_status","");

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH时");
        String thisTime = format.format(date);
        Log.d(TAG,"canCheckPayStatus:"+ thisTime);

        SharedPreferences.Editor editor=sp.edit();
        editor.putString("can_checked_pay_status",thisTime);
        editor.apply();

        return !oldCanCheckStatus.equals(thisTime);
    }

    /**
     * Builds one script string and runs it in the current page, then reposts itself, so content
     * added later by scrolling or loading is also hidden or removed.
     */
    Runnable jsRunnable = new Runnable(){
        @Override
        public void run(){
            String jsCode ="var script = document.createElement(\"script\");";

            //隐藏个人信息和操作按钮
            jsCode += "document.getElementsByClassName('profile-cover')[0].style.display='none';";
            // The cover and nav bar are hidden by style, while the blocks below are taken out of
            // the DOM.
            jsCode += "document.getElementsByClassName('m-top-nav')[0].style.display='none';";

            //去掉超链接，微博名称点击以后直接是无效的，如果不处理，点击链接反而退出微博
            jsCode += "var as = document.getElementsByTagName('a');" +
                            "for(var i = 0; i < as.length; i++) {" +
                            "var txt = as[i].innerText || as[i].textContent; "+
                            "as[i].parentNode.removeChild(as[i]);"+
                            "};";

           //隐藏工具栏
            jsCode +="var toolBar = document.getElementsByClassName('m-ctrl-box');" +
                            "for(var i = 0; i < toolBar.length; i++) {" +
                            "toolBar[i].style.display='none';" +
                            "};";


            //删除大图
            jsCode+="var mimgbox = document.getElementsByClassName('m-img-box');" +
                    "for(var i = 0; i < mimgbox.length; i++) {" +
                    "var txt = mimgbox[i].innerText || mimgbox[i].textContent; "+
                    "mimgbox[i].parentNode.removeChild(mimgbox[i]);"+
                    "};";

            //删除单张图片
            jsCode+="var singleimg = document.getElementsByClassName('single-img');" +
                    "for(var i = 0; i < singleimg.length; i++) {" +
                    "var txt = singleimg[i].innerText || singleimg[i].textContent; "+
                    "singleimg[i].parentNode.removeChild(singleimg[i]);"+
                    "};";

            //删除图片
            jsCode+="var mautolist = document.getElementsByClassName('m-auto-list');" +
                    "for(var i = 0; i < mautolist.length; i++) {" +
                    "var txt = mautolist[i].innerText || mautolist[i].textContent; "+
                    "mautolist[i].parentNode.removeChild(mautolist[i]);"+
                    "};";

            //删除视频
            jsCode+="var weibomediawraps = document.getElementsByClassName('weibo-media-wraps');" +
                    "for(var i = 0; i < weibomediawraps.length; i++) {" +
                    "var txt = weibomediawraps[i].innerText || weibomediawraps[i].textContent; "+
                    "weibomediawraps[i].parentNode.removeChild(weibomediawraps[i]);"+
                    "};";

            jsCode += "document.body.appendChild(script);";
            // A "javascript:" URL runs the code in the loaded page without navigating away from
            // it.
            webview.loadUrl("javascript:"+jsCode);

            // Reschedules itself every 500 ms until the fragment pauses, reapplying the removals
            // to newly loaded content.
            mHandler.postDelayed(this,500);
        }
    };

    /**
     * Reloads the page on each resume, so a profile picked on another screen shows up after coming
     * back; the button label is the stored name followed by " >".
     */
    public void webviewLoadUrl(){

        String citycode = getCityCode();

        webview.loadUrl(baseURL + citycode);

        String cityname = getCityName();
        btnMenu.setText( cityname + " >");

    }


    /**
     * Reads the profile id saved in the "taldano" preferences and falls back to a fixed id when
     * none is stored. Returns null only when the fragment has no activity.
     */
    public String getCityCode(){

        String citycode = null;

        if (getActivity() == null){
            return citycode;
        }

        SharedPreferences sp= getActivity().getSharedPreferences("taldano", Context.MODE_PRIVATE);
        citycode = sp.getString("citycode",null);

        if (citycode == null){
            citycode = "3427645762";
        }

        return citycode;
    }

    /**
     * Same lookup as getCityCode for the display name, with its own default; returns null when
     * detached.
     */
    public String getCityName(){

        String cityname = null;

        if (getActivity() == null){
            return cityname;
        }

        SharedPreferences sp= getActivity().getSharedPreferences("taldano", Context.MODE_PRIVATE);
        cityname = sp.getString("cityname",null);
        if (cityname == null){
            cityname = "北京交警";
        }

        return cityname;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending posts stops the self-reposting loop from touching the WebView after the
        // fragment is gone.
        mHandler.removeCallbacks(jsRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to the analytics agent, paired with the onPause call.
        MobclickAgent.onResume(getActivity());

        webviewLoadUrl();

        if (AGConnectAuth.getInstance() != null) {
            // The user is refreshed before requestConfig because that request sends its uid and
            // decides whether to prompt for login, for example after returning signed in from
            // LoginActivity.
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }

        requestConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        // The page that onResume loads starts jsRunnable again.
        mHandler.removeCallbacks(jsRunnable);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
