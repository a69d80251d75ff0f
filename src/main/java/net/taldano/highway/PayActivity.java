/*
 * Runs a membership purchase screen. It loads three prices and a tips text from remote config, and
 * the chosen tier's amount goes into a read-only price field. Paying requires agreement to the
 * membership terms, then the app creates a server order and passes the signed parameters it
 * returns to the WeChat pay SDK. The price field is the only source for the amount sent. It is
 * filled by the config callback, which defaults to the second tier, and by the three tier
 * handlers. hasAgreed is set by any change in the radio group or by accepting the agreement
 * dialog.
 */
package net.taldano.highway;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.taldano.highway.api.ApiService;
import net.taldano.highway.model.ConfigResp;
import net.taldano.highway.model.WXCodeResp;
import net.taldano.highway.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayActivity extends AppCompatActivity {
    private RadioGroup radGroup;
    /**
     * Set by any checked change in radGroup or by the agreement dialog, never cleared while the
     * activity lives.
     */
    private boolean hasAgreed = false;
    private AGConnectUser userInfo;
    Button firstPay, secondPay, thirdPay;
    TextView tipsView;
    private EditText etPayPrice;
    /**
     * Written by the createOrder callback and read right after by weChatPay.
     */
    private WXCodeResp weChatData;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        TextView title_text = findViewById(R.id.navigation_title);
        title_text.setText("会员中心");

        if(AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        
        firstPay = this.findViewById(R.id.firstPay);
        secondPay = this.findViewById(R.id.secondPay);
        thirdPay = this.findViewById(R.id.thirdPay);
        tipsView = this.findViewById(R.id.tipsView);
        etPayPrice = this.findViewById(R.id.et_pay_price);
        // Disabled so the amount comes only from config or a tier button, never from typing.
        etPayPrice.setEnabled(false);
        etPayPrice.setTextColor(Color.BLACK);

        /* 请求配置 */
        String version = CommonUtils.getVersion();
        String channelName = CommonUtils.getChannelName();
        // On success, replaces the global config and labels the tiers: pay[0] per month, pay[1]
        // per half year, pay[2] per year.
        ApiService.getInstance().getConfig(userInfo.getUid(), version, channelName).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                ConfigResp configResp = response.body();
                // A null body, including any HTTP error, leaves the labels and price field empty.
                if (configResp == null) {
                    return;
                }
                BaseApplication.config = configResp.config;
                System.out.println(configResp);

                firstPay.setText(BaseApplication.config.pay[0]+"元/月");
                secondPay.setText(BaseApplication.config.pay[1]+"元/半年");
                thirdPay.setText(BaseApplication.config.pay[2]+"元/年");
                tipsView.setText(BaseApplication.config.tips);
                // Prefills the second tier, so paying without tapping a tier charges pay[1].
                etPayPrice.setText(BaseApplication.config.pay[1]+"");
                secondPay.setBackgroundColor(getResources().getColor(R.color.colorAccent)); //默认选中第二档
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(PayActivity.this, "网络错误.", Toast.LENGTH_SHORT).show();
            }
        });

        radGroup = this.findViewById(R.id.radioGroup);
        radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any selection counts as agreement; the handler does not look at checkedId.
                hasAgreed = true;
            }
        });
    }

    public void onBackClick(View view) {
        this.finish();
    }

    public void onBtnVipProtolClick(View view) {
        showWebView(AppConfig.VIP_PROTOCOL_PAGE_URL, "VIP会员协议");
    }

    public void showWebView(String url, String name) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    public void onPayListClick(View view) {
        Intent intent = new Intent(view.getContext(), PayListActivity.class);
        startActivity(intent);
    }

    public void onFirstPayClick(View view) {
        // Leaves the field and highlights unchanged when no prices are loaded.
        if(BaseApplication.config.pay == null) {
            return; // no prices yet
        }
        // Each tier handler writes its own price and highlights only its own button, resetting the
        // other two.
        etPayPrice.setText(BaseApplication.config.pay[0]+"");
        firstPay.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        secondPay.setBackgroundResource(R.drawable.shape_button);
        thirdPay.setBackgroundResource(R.drawable.shape_button);
    }

    public void onSecondPayClick(View view) {
        if(BaseApplication.config.pay == null) {
            return; // no prices yet
        }
        etPayPrice.setText(BaseApplication.config.pay[1]+"");
        firstPay.setBackgroundResource(R.drawable.shape_button);
        secondPay.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        thirdPay.setBackgroundResource(R.drawable.shape_button);
    }

    public void onThirdPayClick(View view) {
        if(BaseApplication.config.pay == null) {
            return; // no prices yet
        }
        etPayPrice.setText(BaseApplication.config.pay[2]+"");
        firstPay.setBackgroundResource(R.drawable.shape_button);
        secondPay.setBackgroundResource(R.drawable.shape_button);
        thirdPay.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Parses the field as whole yuan and sends the amount in cents: "30" becomes 3000. If the
     * terms were not agreed, a dialog asks first and places the order only when accepted.
     */
    public void onPayClick(View view) {
        String payPrice = etPayPrice.getText().toString().trim();
        if(payPrice != null && payPrice.length() >0 ) {
            final int price = Integer.parseInt(payPrice);
            if(!hasAgreed) {
                //创建对话框创建器
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                //设置标题
                builder.setTitle("提示");
                //设置内容
                builder.setMessage("为了更好地保护您的合法权益，请您阅读并同意页面下方的VIP会员协议。");
                //设置确定按钮
                builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    //点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checking the agree radio also fires the group listener, which sets
                        // hasAgreed too.
                        radGroup.check(R.id.agreeRadio); // 选中同意
                        hasAgreed = true;
                        createOrder(userInfo.getUid(), price*100);
                    }
                });
                //设置取消按钮
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    //点击事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                //使用构建器创建出对话框对象
                AlertDialog dialog = builder.create();
                //显示对话框
                dialog.show();
            } else {
                createOrder(userInfo.getUid(), price*100);
            }
        } else {
            Toast.makeText(this, "请输入支付金额.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * price is in cents. A non-null body starts WeChat payment, a null body stops silently, and a
     * network failure shows a toast.
     */
    private void createOrder(String uid, int price) {
        ApiService.getInstance().createOrder(uid, price).enqueue(new Callback<WXCodeResp>() {
            @Override
            public void onResponse(Call<WXCodeResp> call, Response<WXCodeResp> response) {
                weChatData = response.body();
                if (weChatData != null) {
                    weChatPay();
                }
            }

            @Override
            public void onFailure(Call<WXCodeResp> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(PayActivity.this, "网络错误.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the server's prepay fields and signature unchanged into the request; nothing is
     * signed on the device.
     */
    private void weChatPay() {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        PayReq req = new PayReq();
        req.appId = weChatData.appId;
        req.partnerId = weChatData.partnerId;
        req.prepayId = weChatData.prepayId;
        req.packageValue = weChatData.packageValue;
        req.nonceStr = weChatData.nonceStr;
        req.timeStamp = weChatData.timeStamp;
        req.sign = weChatData.sign;

        wxApi.sendReq(req);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the user so an order placed after returning to this screen uses the current uid.
        if(AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
    }
}
