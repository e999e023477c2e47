/*
 * Shows one list screen: the "type" extra titles the toolbar, and a BookListMoreFragment built
 * from the type, "title" and "path" extras is placed in fragment_container.
 */
package com.torronex.xiaofindbook.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.view.fragment.BookListMoreFragment;

public class MoreActivity extends AppCompatActivity {

    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        //toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        String type = getIntent().getStringExtra("type");
        String path = getIntent().getStringExtra("path");
        mToolbar.setTitle(type);
        setActionBar(mToolbar);
        name = getIntent().getStringExtra("title");
        showFragment(BookListMoreFragment.getInstance(type,name,path));

    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment the container holds before adding the new one, and
        // commit schedules the change rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private void setActionBar(Toolbar toolbars) {
    }
}
