/*
 * On submit, validates a phone number and password and, when both pass StringUtils' checks, hands
 * them to submit, which subclasses override. ForgetPwdActivity swaps in a password reset but keeps
 * this layout, the field lookups and the toast helper. The base submit creates an AGConnect phone
 * account with country code 86, which also signs it in. On success it toasts and closes; on
 * failure it toasts the error and stays open.
 */
package net.taldano.highway;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.PhoneAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

import net.taldano.highway.utils.StringUtils;

/**
 * Creates an account from a phone number and password, signs it in and closes. ForgetPwdActivity
 * reuses the form to set a new password.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * Protected so that subclasses can read or re-hint the fields after calling this onCreate.
     */
    protected EditText etPhoneNumber, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ((TextView) findViewById(R.id.navigation_title)).setText("注册");
        ((Button) findViewById(R.id.btn_submit)).setText("注册");
        etPhoneNumber = findViewById(R.id.et_phoneNumber);
        etPassword = findViewById(R.id.et_password);
    }

    public void onSubmitClick(View view) {
        // Both values are trimmed, so a password typed as "  abc123  " is checked and sent as
        // "abc123".
        String phone = etPhoneNumber.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // A bad number or a password under 6 characters stops here with one shared toast, and
        // submit never runs.
        if (!StringUtils.isMobileNumber(phone) || !StringUtils.validePassword(password)) {
            showToast("请输入正确的手机号和密码.");
            return;
        }
        submit(phone, password);
    }

    /** Sends the checked form to AGConnect. */
    protected void submit(String phone, String password) {
        AGConnectAuth.getInstance().createUser(PhoneAuthProvider.credentialWithPassword("86", phone, password))
                .addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                    @Override
                    public void onSuccess(SignInResult signInResult) {
                        showToast("注册成功.");
                        finish();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showToast("注册失败:" + e.getMessage());
                    }
                });
    }

    public void onBackClick(View view) {
        finish();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
