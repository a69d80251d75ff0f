package net.taldano.highway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.IOException;

/**
 * The screen after the splash: hosts the Home, Map and Me tabs, switched by the bottom bar, whose
 * hotline entry opens TelActivity with the hotline list.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }
    }

    public void onTabClick(View view) {
        int id = view.getId();
        if (id == R.id.tab_home) {
            showFragment(new HomeFragment());
        } else if (id == R.id.tab_map) {
            showFragment(new MapFragment());
        } else if (id == R.id.tab_me) {
            showFragment(new SetFragment());
        } else if (id == R.id.tab_tel) {
            Intent intent = new Intent(this, TelActivity.class);
            try {
                intent.putExtra("data", StreamTools.streamToString(getAssets().open("tel.json")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
