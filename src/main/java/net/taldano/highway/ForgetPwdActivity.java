/*
 * Reuses RegisterActivity's layout, field checks and onSubmitClick, retitling the screen and its
 * button and overriding only submit. A valid phone and password therefore reach AGConnect's
 * resetPassword instead of createUser. Success toasts and closes the screen; failure toasts the
 * error message and keeps the form open for another try.
 */
package net.taldano.highway;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

/** Sets a new password for a phone number's account and closes; the form is RegisterActivity's. */
public class ForgetPwdActivity extends RegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.navigation_title)).setText("忘记密码");
        ((Button) findViewById(R.id.btn_submit)).setText("重置密码");
        // etPassword is assigned inside super.onCreate above, so this line must come after that
        // call.
        etPassword.setHint("新密码");
    }

    @Override
    protected void submit(String phone, String password) {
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
}
