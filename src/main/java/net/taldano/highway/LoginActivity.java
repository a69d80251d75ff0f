/*
 * Signs a user in with a phone number and password through AGConnect phone auth, after they agree
 * to the terms shown through radioGroup. Text watchers check both fields as they change and only
 * restyle the login button; doLogin checks the same flags again before signing in. On success it
 * fetches the remote config into BaseApplication.config and closes itself whether or not that
 * request succeeds. It also closes in onResume once a user is signed in. Other handlers open the
 * forgot-password, registration and agreement screens.
 */
package net.taldano.highway;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGCAuthException;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.PhoneAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

import net.taldano.highway.api.ApiService;
import net.taldano.highway.model.ConfigResp;
import net.taldano.highway.utils.CommonUtils;
import net.taldano.highway.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private EditText etPhoneNumber,etPassword;
    private Button btnLogin;
    /**
     * Set by the text watchers on each edit; the button turns active only when both validity flags
     * are true.
     */
    private boolean validePhoneNumber = false;
    private boolean validePassword = false;
    private RadioGroup radGroup;
    /**
     * Set true by any checked change in radioGroup or by accepting the dialog; nothing here sets
     * it back to false.
     */
    private boolean hasAgreed = false;
    private AGConnectUser userInfo;

    // Define the constant through the TAG. The TAG is used by Android Studio to filter out the logcat information printed to the console.
    public static final String TAG = "XDY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView title = findViewById(R.id.navigation_title);
        title.setText("登录");

        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }

        btnLogin = findViewById(R.id.btn_login);

        etPhoneNumber = findViewById(R.id.et_phoneNumber);
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                // Any edit that makes the phone invalid greys the button, whatever the password
                // state. A valid phone turns it active only when the password is already valid.
                if(StringUtils.isMobileNumber(charSequence.toString().trim())){

                    validePhoneNumber = true;

                    if( validePassword ){
                        btnLogin.setBackgroundResource(R.drawable.shape_button);
                    }

                }else{
                    validePhoneNumber = false;
                    btnLogin.setBackgroundResource(R.drawable.grey_button);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etPassword = findViewById(R.id.et_password);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                // Mirrors the phone watcher; both fields are trimmed before validation, as doLogin
                // trims them before signing in.
                if(StringUtils.validePassword(charSequence.toString().trim())){

                    validePassword = true;
                    if( validePhoneNumber ){
                        btnLogin.setBackgroundResource(R.drawable.shape_button);
                    }

                }else{
                    validePassword = false;
                    btnLogin.setBackgroundResource(R.drawable.grey_button);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        radGroup = findViewById(R.id.radioGroup);
        radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hasAgreed = true;
            }

        });

    }

    public void onForgetPwdClick(View view){

        Intent intent = new Intent(view.getContext(), ForgetPwdActivity.class);
        startActivity(intent);
    }

    public void onBtnProtolClick(View view){
        showWebView(AppConfig.PROTOCOL_PAGE_URL,"用户协议");
    }

    public void onBtnPrivacyClick(View view){
        showWebView(AppConfig.PRIVACY_PAGE_URL,"隐私政策");
    }

    public void onBtnVipProtolClick(View view){
        showWebView(AppConfig.VIP_PROTOCOL_PAGE_URL,"VIP会员协议");
    }

    /**
     * Opens WebViewActivity with the page address and title passed as the "url" and "name" extras.
     */
    public void showWebView(String url, String name){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("name",name);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AGConnectAuth.getInstance() != null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }

        // Closes the screen when a session already exists, for instance after returning from
        // RegisterActivity signed in.
        if( userInfo != null) {
            finish();
        }
    }

    public void onBackClick(View view){
        finish();
    }

    public void onRegisterClick(View view){

        Intent intent = new Intent(view.getContext(), RegisterActivity.class);
        startActivity(intent);
    }

    public void onLoginClick(View view){

        // Without prior agreement a dialog asks for it; accepting signs in right away, while
        // cancelling does nothing.
        if( hasAgreed){

            doLogin();

        }else{

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("为了更好地保护您的合法权益，请您阅读并同意页面下方的用户协议、隐私政策和VIP会员协议。");
            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Checking the radio also fires the change listener; hasAgreed is set directly
                    // as well, so doLogin does not rely on that callback.
                    radGroup.check(R.id.agreeRadio);
                    hasAgreed = true;
                    doLogin();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            builder.show();
        }
    }

    /**
     * Closes the activity on both success and failure, so the login screen always ends after this
     * request, with or without a new config.
     */
    public void requestConfig(AGConnectUser user){

        String version = CommonUtils.getVersion();
        String channel = CommonUtils.getChannelName();

        String uid = (user!=null)?user.getUid():"";

        ApiService.getInstance().getConfig(uid,version,channel).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {

                ConfigResp configResp = response.body();
                if (configResp != null) {
                    BaseApplication.config = configResp.config;
                }
                finish();
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
                Log.d(TAG,"接口报错");
                finish();
            }
        });
    }


    public void doLogin(){
        String phone = etPhoneNumber.getText().toString().trim();
        String password = etPassword.getText().toString().trim();


        // The buttons are only restyled, never disabled, so this check is what stops sign-in with
        // invalid input.
        if(validePhoneNumber && validePassword ) {

            // The number is always sent with country code 86.
            AGConnectAuthCredential credential = PhoneAuthProvider.credentialWithPassword("86", phone, password);
            AGConnectAuth.getInstance().signIn(credential).addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                @Override
                public void onSuccess(SignInResult signInResult) {
                    if (AGConnectAuth.getInstance() != null) {
                        userInfo = AGConnectAuth.getInstance().getCurrentUser();
                    }
                    // Only a non-null current user after sign-in leads to the toast and the config
                    // request.
                    if (userInfo != null) {
                        Toast.makeText(LoginActivity.this, "登录成功.", Toast.LENGTH_SHORT).show();
                        requestConfig(userInfo);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    try {
                        // A failure that is not an AGCAuthException makes this cast throw, which
                        // falls through to the generic network-error toast.
                        AGCAuthException authException = (AGCAuthException) e;
                        if( authException.getCode() == 203817224){
                            Toast.makeText(LoginActivity.this, "手机号码格式错误.", Toast.LENGTH_SHORT).show();
                        }else if( authException.getCode() == AGCAuthException.WRONG_PHONE_OR_PASSWORD){
                            Toast.makeText(LoginActivity.this, "请输入正确的手机号和密码.", Toast.LENGTH_SHORT).show();
                        }else{
                            // Other auth codes show the exception text itself in the toast.
                            Toast.makeText(LoginActivity.this, "登录失败:"+e, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception err) {
                        Toast.makeText(LoginActivity.this, "网络错误.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }else{
            Toast.makeText(LoginActivity.this, "请输入正确的手机号和密码.", Toast.LENGTH_SHORT).show();
        }
    }


}
