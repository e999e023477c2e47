/*
 * Reuses the activity_more layout for its toolbar and fragment container, titles the toolbar 关于
 * and puts AboutFragment into the container.
 */
package com.torronex.xiaofindbook.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.view.fragment.AboutFragment;

/**
 * Shows AboutFragment under a toolbar, as MoreActivity shows its list.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("关于");
        // replace rather than add keeps a single fragment in the container, so one re-created by
        // the fragment manager after a restart is swapped out, not stacked under a new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AboutFragment()).commit();
    }
}
