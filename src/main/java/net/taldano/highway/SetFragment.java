/*
 * Builds the account tab: a header that opens the user page when someone is signed in or the login
 * page otherwise, and a fixed six-row menu whose row positions drive the actions in toNewActivity.
 * The signed-in user is cached in userInfo and re-read from AGConnect auth in onCreateView, on
 * header clicks and in onResume. Each onResume also updates the nickname label and calls
 * requestConfig, whose response replaces the shared BaseApplication.config and renames row 0 in
 * place. getData must have filled list before that callback runs, because the callback writes to
 * list.get(0).
 */
package net.taldano.highway;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taldano.highway.adapter.SetAdapter;
import net.taldano.highway.api.ApiService;
import net.taldano.highway.bean.SetBean;
import net.taldano.highway.model.ConfigResp;
import net.taldano.highway.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetFragment extends Fragment{

    /**
     * Current user as last read from AGConnect auth; null means signed out, which sends the VIP
     * row and the header to login and makes requestConfig send an empty uid.
     */
    private AGConnectUser userInfo;
    TextView mtvNickName;
    SetAdapter adapter;
    /**
     * Same list instance the adapter displays, so changing an entry and calling
     * notifyDataSetChanged updates the row without building a new adapter.
     */
    List<SetBean> list;
    private View topView;

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set, container, false);

        if (AGConnectAuth.getInstance()!=null){
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }

        topView = view.findViewById(R.id.topView);
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at click time so a sign-in or sign-out since the last resume picks
                // the right screen.
                if (AGConnectAuth.getInstance()!=null){
                    userInfo = AGConnectAuth.getInstance().getCurrentUser();
                }
                if (userInfo!=null){
                    Intent userIntent = new Intent(v.getContext(), UserActivity.class);
                    startActivity(userIntent);
                } else {
                    Intent loginIntent = new Intent(v.getContext(), LoginActivity.class);
                    startActivity(loginIntent);
                }
            }
        });

        listView = view.findViewById(R.id.listView);
        TextView tvTitle = view.findViewById(R.id.navigation_title);
        tvTitle.setText("我的");
        mtvNickName = view.findViewById(R.id.tv_nick_name);
        // getData also assigns the list field, so the adapter and the config callback share one
        // list.
        adapter = new SetAdapter(getActivity(), R.layout.set_item,getData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toNewActivity(position);
            }

        });

        return view;
    }

    //===============================================
    //请求配置信息
    //===============================================
    public void requestConfig(){
        // Version, channel and uid go with the request; uid stays an empty string when nobody is
        // signed in, and the reply arrives later on the Retrofit callback.
        String versionName=CommonUtils.getVersion();
        String channelName = CommonUtils.getChannelName();

        String uid = "";
        if (userInfo!=null){
            uid = userInfo.getUid();
        }
        ApiService.getInstance().getConfig(uid,versionName,channelName).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                // The shared config is replaced only when a response with a body arrives. On
                // failure or an error status the previous value stays in place.
                if (response.body() == null) {
                    return;
                }
                BaseApplication.config = response.body().config;
                // Row 0 is the VIP row from getData; its label becomes the server's menu text, and
                // notifyDataSetChanged redraws it.
                list.get(0).menuName=BaseApplication.config.menu;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * The order of the adds fixes positions 0 to 5, which toNewActivity matches by number, so
     * reordering, adding or removing rows means changing both methods together.
     */
    private List<SetBean> getData() {
        list = new ArrayList<SetBean>();
        SetBean menuBar;

        menuBar = new SetBean();
        menuBar.iconId = R.drawable.menu_vip;
        menuBar.menuName = "VIP会员中心";
        list.add(menuBar);


        menuBar = new SetBean();
        menuBar.iconId = R.drawable.menu_share;
        menuBar.menuName = "分享给好友";
        list.add(menuBar);

        menuBar = new SetBean();
        menuBar.iconId = R.drawable.menu_help;
        menuBar.menuName = "使用帮助";
        list.add(menuBar);

        menuBar = new SetBean();
        menuBar.iconId = R.drawable.menu_privacy;
        menuBar.menuName = "隐私政策";
        list.add(menuBar);

        menuBar = new SetBean();
        menuBar.iconId = R.drawable.menu_protol;
        menuBar.menuName = "用户协议";
        list.add(menuBar);

        menuBar = new SetBean();
        menuBar.iconId = R.drawable.menu_about;
        menuBar.menuName = "关于";
        list.add(menuBar);

        return list;
    }


    private void toNewActivity(int position) {
        // Maps a tapped row to its action: 0 opens payment for a signed-in user or login
        // otherwise, 1 shares to WeChat, 2 to 4 open the help, privacy and protocol pages in
        // WebViewActivity with the page address in "url" and the title in "name", and any other
        // position shows the about dialog. The VIP check uses the cached userInfo, not a fresh
        // read.
        if (position==0){
            //VIP服务
            if (userInfo!=null){
                Intent payIntent = new Intent(getContext(), PayActivity.class);
                startActivity(payIntent);
            } else {
                showToast("请先登录.");
                Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                startActivity(loginIntent);
            }
        } else if(position==1){
            shareToWeChat();
        }else if(position==2){
            Intent webIntent = new Intent(getContext(), WebViewActivity.class);
            webIntent.putExtra("url", AppConfig.HELP_PAGE_URL);
            webIntent.putExtra("name","使用帮助");
            startActivity(webIntent);
        }else if(position==3){
            Intent webIntent = new Intent(getContext(), WebViewActivity.class);
            webIntent.putExtra("url", AppConfig.PRIVACY_PAGE_URL);
            webIntent.putExtra("name","隐私政策");

            startActivity(webIntent);
        }else if(position==4){
            Intent webIntent = new Intent(getContext(), WebViewActivity.class);
            webIntent.putExtra("url", AppConfig.PROTOCOL_PAGE_URL);
            webIntent.putExtra("name","用户协议");
            startActivity(webIntent);
        } else {
            // Reached for position 5, the about row, and for any position not matched above.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_about,null);
            TextView versionTV = view.findViewById(R.id.version);
            String version = getAppVersionName(getContext());
            String channel = AnalyticsConfig.getChannel(getActivity().getApplicationContext());

            // Version and channel are joined with a dot, so version "2.1" and channel "store" show
            // as "2.1.store"; an empty version from getAppVersionName gives ".store".
            versionTV.setText(version+"."+channel);

            TextView icpTV = view.findViewById(R.id.icp);
            icpTV.setText(AppConfig.ICP_CODE);
            icpTV.setTextColor(Color.BLUE);
            // Tapping the blue registration code opens a fixed web page through ACTION_VIEW in
            // whatever browser the device picks.
            icpTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/#/home"));
                    startActivity(intent);
                }
            });
            builder.setView(view);
            builder.show();
        }
    }

    /**
     * Builds a webpage share pointing at AppConfig.SHARE_URL, with a title, description and the
     * app icon as thumbnail, and hands it to the WeChat SDK; WXSceneSession sends it to a chat
     * rather than the timeline.
     */
    public void shareToWeChat(){
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = AppConfig.SHARE_URL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "高速路况";
        msg.description = "这是一款全国高速路网实时路况查询的软件,可以根据不同城市作为入口查询地图上的路况，也可以查到全国高速公路的咨询电话，还可以设置目的地进行路况导航。";
        msg.thumbData = CommonUtils.bmpToByteArray(BitmapFactory.decodeResource(getResources(),R.drawable.icon), true);  //缩略图
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Each request carries a transaction string that CommonUtils builds from the "webpage"
        // prefix.
        req.transaction = CommonUtils.buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession; //发送到哪里（朋友圈or微信好友）
        api.sendReq(req);
    }

    /**
     * Returns the installed package's versionName, or an empty string when it is null or empty or
     * the lookup throws; the exception is logged, never rethrown.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }


    private void showToast(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts Umeng's page timing for this screen; the matching call in onPause ends it.
        MobclickAgent.onResume(getActivity());

        if (AGConnectAuth.getInstance()!=null){
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        String name = "注册/登录";
        // A signed-in user is shown by display name; when that is null, by the phone value minus
        // its first four characters, so "abcd5678" shows "5678". Signed out, the label shows the
        // register/login prompt.
        if (userInfo!=null){
            String phone = userInfo.getPhone();
            name = userInfo.getDisplayName();
            if (name!=null){
                mtvNickName.setText(name);
            } else {
                name = phone.substring(4);
                mtvNickName.setText(name);
            }
        } else {
            mtvNickName.setText(name);
        }
        // Runs on every resume, so the config and the row 0 label are refreshed each time the tab
        // comes back.
        requestConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());

    }
}
