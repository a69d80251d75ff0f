package net.taldano.highway;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

import net.taldano.highway.utils.StringUtils;

/** Sets a new password for a phone number's account and closes. */
public class ForgetPwdActivity extends AppCompatActivity {

    private EditText etPhoneNumber, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ((TextView) findViewById(R.id.navigation_title)).setText("忘记密码");
        ((Button) findViewById(R.id.btn_submit)).setText("重置密码");
        etPhoneNumber = findViewById(R.id.et_phoneNumber);
        etPassword = findViewById(R.id.et_password);
        etPassword.setHint("新密码");
    }

    public void onSubmitClick(View view) {
        String phone = etPhoneNumber.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (!StringUtils.isMobileNumber(phone) || !StringUtils.validePassword(password)) {
            showToast("请输入正确的手机号和密码.");
            return;
        }
        AGConnectAuth.getInstance().resetPassword("86", phone, password)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        showToast("密码已重置.");
                        finish();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showToast("重置失败:" + e.getMessage());
                    }
                });
    }

    public void onBackClick(View view) {
        finish();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
