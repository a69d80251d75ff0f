/*
 * Lists phone entries parsed from a JSON array passed as the "data" intent extra and places a call
 * when one is tapped. Calling needs CALL_PHONE: without it the number is remembered in phoneNum,
 * the permission is requested, and onRequestPermissionsResult retries the call once everything
 * asked for is granted. On create it also fetches the remote config, replacing
 * BaseApplication.config whenever a response has a body.
 */
package net.taldano.highway;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.taldano.highway.api.ApiService;
import net.taldano.highway.model.ConfigResp;
import net.taldano.highway.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TelActivity extends AppCompatActivity {

    public static final String TAG = "XDY";
    private ListView listView;
    private List<Map<String, Object>> mData;
    private AGConnectUser userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (AGConnectAuth.getInstance()!=null){
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        setContentView(R.layout.activity_tellist);
        listView = findViewById(R.id.listView);
        TextView tvTitle = findViewById(R.id.navigation_title);
        tvTitle.setText("点击拨打电话");
        TelItemAdapter adapter = new TelItemAdapter(this, R.layout.tel_list_item,getData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getData parses the intent extra again on each tap; the same JSON yields the same
                // order, so position still matches the row shown.
                String tel = getData().get(position).tel;
                // Kept for onRequestPermissionsResult, which otherwise cannot tell which number
                // was tapped.
                phoneNum = tel;
                callPhone(tel);
            }
        });

        requestConfig();

    }

    public void onBackClick(View view){
        this.finish();
    }

    /**
     * Expects an array of objects each holding "name" and "tel" strings, so
     * [{"name":"A","tel":"123"}] gives one row. On a JSONException the rows parsed before it are
     * kept and the rest are dropped.
     */
    private List<TelMenuBean> getData() {
        //将Intent中传入的电话数据解析出来，放在一个List中。
        List<TelMenuBean> list = new ArrayList<>();
        try {
            String json = this.getIntent().getStringExtra("data");
            JSONArray jarry = new JSONArray(json);
            TelMenuBean menuBar;
            int len = jarry.length();
            for(int i=0;i<len;i++){
                JSONObject jobj = jarry.optJSONObject(i);
                String name = jobj.getString("name");
                String tel = jobj.getString("tel");
                menuBar = new TelMenuBean();
                menuBar.name = name;
                menuBar.tel = tel;
                // Every entry gets the same phone icon.
                menuBar.iconId = R.drawable.tel;
                list.add(menuBar);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("XDY", "Json-ERRPR");
        }
        return list;
    }

    String phoneNum = "";
    private static final int REQUEST_PERMISSIONS = 1000;

    /**
     * ACTION_CALL dials at once rather than opening the dialer, which is why the permission check
     * comes first; when the permission is missing the method returns after asking, and the call
     * happens later from the permission callback.
     */
    public void callPhone(String number){
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);

        // Android6.0以后手机安全检查,先检查下拨打电话权限
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED){
            // 询问用户,是否授权
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_PERMISSIONS);
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Starts true only when there are results, so an empty result array, as when the request
        // is interrupted, counts as denied.
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                allGranted = false;
                // The rationale toast appears only for a denied permission the system says
                // deserves an explanation, typically after an earlier refusal.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    //用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
                    showToast("请允许拨打电话等权限，否则无法使用");
                }
            }
        }
        if (allGranted) {
            // Retries with the number stored when the row was tapped.
            callPhone(phoneNum);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void requestConfig(){
        String versionName = CommonUtils.getVersion();
        String channelName = CommonUtils.getChannelName();

        // The uid stays empty when nobody is signed in; failures are only logged and leave the
        // previous config in place.
        String uid = "";
        if (userInfo!=null){
            uid = userInfo.getUid();
        }

        ApiService.getInstance().getConfig(uid,versionName,channelName).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                if (response.body() != null) {
                    BaseApplication.config = response.body().config;
                }
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
                Log.d("XDY","接口报错");
            }
        });

    }

    /**
     * Returns the installed versionName, or "1.1" if the package lookup throws.
     */
    public String getVersion(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0 );
            return pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.1";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on each resume so userInfo reflects a sign-in or sign-out made on another
        // screen.
        if (AGConnectAuth.getInstance()!=null){
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends Umeng's page timing for this screen.
        MobclickAgent.onPause(this);

    }
}
