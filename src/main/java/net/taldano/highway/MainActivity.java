package net.taldano.highway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
            showTab(0);
        }
    }

    public void onTabClick(View view) {
        int id = view.getId();
        if (id == R.id.tab_home) {
            showTab(0);
        } else if (id == R.id.tab_map) {
            showTab(1);
        } else if (id == R.id.tab_me) {
            showTab(2);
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

    /**
     * Shows tab 0 (Home), 1 (Map) or 2 (Me), creating it the first time. Tabs are hidden rather
     * than removed, so each stays attached while its config request is under way.
     */
    private void showTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            transaction.hide(fragment);
        }
        Fragment tab = fm.findFragmentByTag("tab" + index);
        if (tab == null) {
            tab = index == 0 ? new HomeFragment() : index == 1 ? new MapFragment() : new SetFragment();
            transaction.add(R.id.container, tab, "tab" + index);
        } else {
            transaction.show(tab);
        }
        transaction.commit();
    }
}
