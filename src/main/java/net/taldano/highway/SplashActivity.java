/*
 * Launch screen that gates the app on a first-launch flag kept under "first_launch" in the "data"
 * preferences. Until the user continues, it shows the consent layout with links to the protocol
 * and privacy pages and a continue button; refusing offers a dialog to agree or quit. Once the
 * flag is "no", it hides the layout, initializes AGConnect, registers with WeChat, pre-initializes
 * Umeng and moves straight to MainActivity. The continue path runs the same setup after storing
 * the flag, and both paths finish this activity.
 */
package net.taldano.highway;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.AGConnectInstance;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Method;

import net.taldano.highway.utils.ChannelUtil;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "XDY-SplashActivity";
    private IWXAPI api;

    /**
     * Asks the framework, through reflection on the internal Window styleable and a hidden
     * ActivityInfo method, whether this activity's theme is translucent or floating; any
     * reflection failure is printed and the answer is false.
     */
    private boolean isTranslucentOrFloating(){
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean)m.invoke(null, ta);
            m.setAccessible(false);
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this precedes the layout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Android 8.0 (API 26) rejects a fixed orientation on a translucent or floating activity,
        // so on that level portrait is locked only for an opaque window; every other level always
        // locks it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (!isTranslucentOrFloating()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_splash);

        Button continueButton = findViewById(R.id.btn_continue);
        continueButton.setTextColor(Color.WHITE);

        View layoutView = findViewById(R.id.layoutView);

        if (isFirstLaunch()){
            Log.d("XDY","isFirstLaunch");
            continueButton.setVisibility(View.VISIBLE);
            layoutView.setVisibility(View.VISIBLE);
        }else{
            Log.d("XDY","notFirstLaunch");
            continueButton.setVisibility(View.GONE);
            layoutView.setVisibility(View.GONE);
            // AGConnect is initialized only when no instance exists yet, so it is not initialized
            // twice.
            if(AGConnectInstance.getInstance()==null){
                AGConnectInstance.initialize(getApplicationContext());
            }
            registerWeChatPay();
            initUMeng();
            goToMainActivity();
        }
    }

    //===============================================
    //初始化友盟
    //===============================================
    private void initUMeng(){
        // Umeng gets only preInit here, with the app key and the channel reported by ChannelUtil.
        String channelName = ChannelUtil.getChannel(this);
        UMConfigure.preInit(getApplicationContext(), AppConfig.UMENG_APPKEY, channelName);
    }

    private void registerWeChatPay(){
        // Kept in a field so the broadcast receiver below can register the app id again on the
        // same api.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        //将应用的appId注册到微信
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on each refresh broadcast from WeChat and registers the app id again.
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    private void goToMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }


    public void onBtnProtolClick(View v){
        showWebView(AppConfig.PROTOCOL_PAGE_URL,"用户协议");
    }

    public void onBtnPrivacyClick(View v){
        showWebView(AppConfig.PRIVACY_PAGE_URL,"隐私政策");
    }

    public void onBtnRefuseClick(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("为了更好地保护您的合法权益，请您阅读并同意用户协议和隐私政策。");
        builder.setPositiveButton("同意并进入应用", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Agreeing takes the same path as the continue button, passing on the refuse
                // button's view.
                SplashActivity.this.onBtnContinueClick(v);
            }
        });
        builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println("点了取消");
                // Declining ends the whole process at once.
                System.exit(0);//退出应用
            }
        });
        builder.show();
    }

    //===============================================
    //继续进入首页
    //===============================================
    public void onBtnContinueClick(View v){
        // The flag is stored first, so the next launch skips the consent screen whatever happens
        // in the setup below.
        setNotFirstLaunch();
        if(AGConnectInstance.getInstance()==null){
            AGConnectInstance.initialize(getApplicationContext());
        }
        registerWeChatPay();
        initUMeng();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    //===============================================
    //保存用户点击了继续的动作
    //===============================================
    public void setNotFirstLaunch(){
        SharedPreferences sp = this.getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();
        edit.putString("first_launch", "no");
        // apply writes to disk in the background; isFirstLaunch sees the new value at once.
        edit.apply();
    }

    //===============================================
    //判断是否首次启动应用
    //===============================================
    public boolean isFirstLaunch(){
        SharedPreferences sp=this.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A missing key reads as "", and any value other than "no" counts as a first launch.
        String firstLaunch=sp.getString("first_launch", "");
        Log.d("XDY","firstLaunch="+firstLaunch);
        if (firstLaunch.equals("no")){
            return false;
        }else{
            return true;
        }
    }

    public void showWebView(String url,String name){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("name",name);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is consumed so the consent screen cannot be left without a choice; other keys get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
