/*
 * Shows the AGConnect user's phone number and leaves the field as laid out when no one is signed
 * in. Logout signs out and closes the screen.
 */
package net.taldano.highway;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;

/** Shows the signed-in user and signs out. */
public class UserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ((TextView) findViewById(R.id.navigation_title)).setText("我的账号");
        AGConnectUser user = AGConnectAuth.getInstance().getCurrentUser();
        if (user != null) {
            ((TextView) findViewById(R.id.tv_phone)).setText(user.getPhone());
        }
    }

    public void onLogoutClick(View view) {
        // Signing out before finish means the screen returned to already sees no current user.
        AGConnectAuth.getInstance().signOut();
        finish();
    }

    public void onBackClick(View view) {
        finish();
    }
}
