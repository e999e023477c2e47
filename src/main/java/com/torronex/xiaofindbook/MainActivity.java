/*
 * Hosts the main screen: a floating search bar, a navigation drawer and one fragment container
 * whose content showFragment swaps. A search submitted in the bar puts a result fragment for the
 * query in the container, or the home fragment when the query is empty. Drawer items swap back to
 * home, open other activities, apply a skin or start a mail app. Back handling is split between
 * onKeyDown, which asks for two presses within two seconds before finishing, and onBackPressed,
 * which closes an open drawer first. The static helpers start outside intents or read the version
 * code, and use none of the activity's fields.
 */
package com.torronex.xiaofindbook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.torronex.xiaofindbook.view.activity.AboutActivity;
import com.torronex.xiaofindbook.view.activity.ListActivity;
import com.torronex.xiaofindbook.view.fragment.HomeFragment;
import com.torronex.xiaofindbook.view.fragment.SRusltFragment;

import java.net.URISyntaxException;

import skin.support.SkinCompatManager;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Starts at 0, so the first back press after launch always sees a gap far above 2000 ms and
     * only shows the hint.
     */
    private long mExitTime;//用来记录按下返回键的时间
    /**
     * Overwritten on every search action, then used to choose which fragment fills the container.
     */
    private String mLastQuery;//上次搜索语句
    private FloatingSearchView mSearchView;
    private final String TAG = "MainActivity";
    private int vercode;
    String daourl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //初始化视图
        mSearchView = (FloatingSearchView) findViewById(R.id.floating_search_view);
        // The drawer is only needed here so the search bar's menu button can open it.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        //初始化搜索栏
        setupFloatingSearch();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //抽屉
        mSearchView.attachNavigationDrawerToMenuButton(drawer);
        // Every onCreate call puts the home fragment in the container, whatever was there before.
        showFragment(HomeFragment.getInstance());

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press for itself, so the activity is left only when the
        // drawer is already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces whatever fragment fills fragment_container; every screen change in this activity
     * goes through here.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Nothing is added to the back stack, so back never returns to an earlier fragment and
        // instead reaches the key handling below.
        fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private void setupFloatingSearch() {
        // Suggestion clicks do nothing; only a submitted query changes the screen.
        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }

            @Override
            public void onSearchAction(String s) {
                mLastQuery = s;
                // An empty query takes the user back to the home fragment, while any other text
                // opens a result fragment built from that query.
                if (mLastQuery.equals("") || mLastQuery == null) {
                    showFragment(HomeFragment.getInstance());
                } else {
                    showFragment(SRusltFragment.getInstance(mLastQuery));
                }
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Items that only change content call showFragment, while list and category start a
        // separate activity.
        if (id == R.id.nav_home) {
            showFragment(HomeFragment.getInstance());
        } else if (id == R.id.nav_list) {
            // The list and category items open the same activity and differ only in the "type"
            // extra they pass.
            Intent intent = new Intent(this, ListActivity.class);
            intent.putExtra("type", "排行榜");
            startActivity(intent);
        } else if (id == R.id.nav_type) {
            Intent intent = new Intent(this, ListActivity.class);
            intent.putExtra("type", "分类");
            startActivity(intent);
        } else if (id == R.id.nav_skin) {
            Log.d(TAG, "onNavigationItemSelected: jiazksin");
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("选择颜色");
            // The position of each label matches the switch case below, from 0 to 7, so the list
            // and the cases must change together.
            String[] items = {"默认绿", "酷安绿", "姨妈红", "哔哩粉", "水鸭青", "颐堤蓝","知乎蓝","高端黑"};

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each case loads one skin file from assets, shows the home fragment again and
                    // dismisses the dialog; a position outside 0 to 7 changes nothing.
                    switch (which) {
                        case 0:
                            SkinCompatManager.getInstance().loadSkin("lvse.skin", SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS);
                            showFragment(HomeFragment.getInstance());
                            dialog.dismiss();
                            break;
                        case 1:
                            SkinCompatManager.getInstance().loadSkin("kuanlv2.skin", SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS);
                            showFragment(HomeFragment.getInstance());
                            dialog.dismiss();
                            break;
                        case 2:
                            SkinCompatManager.getInstance().loadSkin("yimahong.skin", SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS);
                            showFragment(HomeFragment.getInstance());
                            dialog.dismiss();
                            break;
                        case 3:
                            SkinCompatManager.getInstance().loadSkin("bilifen.skin", SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS);
                            showFragment(HomeFragment.getInstance());
                            dialog.dismiss();
                            break;
                        case 4:
                            SkinCompatManager.getInstance().loadSkin("shuiya.skin", SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS);
                            showFragment(HomeFragment.getInstance());
                            dialog.dismiss();
                            break;
                        case 5:
                            SkinCompatManager.getInstance().loadSkin("yidilan.skin", SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS);
                            showFragment(HomeFragment.getInstance());
                            dialog.dismiss();
                            break;
                        case 6:
                            SkinCompatManager.getInstance().loadSkin("zhihulan.skin", SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS);
                            showFragment(HomeFragment.getInstance());
                            dialog.dismiss();
                            break;
                        case 7:
                            SkinCompatManager.getInstance().loadSkin("heise.skin", SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS);
                            showFragment(HomeFragment.getInstance());
                            dialog.dismiss();
                            break;
                        default:
                    }
                }
            });
            builder.show();
        } else if (id == R.id.nav_feedback) {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto URI is limited to mail apps; without one nothing opens.
            data.setData(Uri.parse("mailto:feedback@mail.example"));
            // When no mail app is installed the failure is only logged and the user sees no
            // message.
            try {
                startActivity(data);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(this, AboutActivity.class));
        }

        // The drawer is closed after every item, including those that start another activity;
        // returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // 跳转第三方app
    public static boolean startIntentUrl(Activity activity, String intentUrl) {
        try {
            // The string is parsed as an intent: scheme URI; true means an activity was started,
            // false means the string was malformed or no app could handle it.
            Intent intent = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME);
            activity.startActivity(intent);
            return true;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The override neither writes to outState nor calls the superclass, so none of the framework's
     * usual view or fragment state goes into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Two back presses within 2000 ms finish the activity; the first, or any press after a longer
     * gap, only shows the hint and resets the timer. Returning true consumes the key; while the
     * drawer is open the key goes on to onBackPressed, which closes it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && !((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转市场
     *
     * @param context     上下文
     * @param packageName 本应用包名
     */
    public static void goToMarket(Context context, String packageName) {
        // Builds a market details URI from the package name; if no store app can open it, the
        // exception is only logged.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取APP版本号
     *
     * @param context 上下文
     */
    public static int getAppVersionCode(Context context) {
        // Stays 0 when the package lookup throws, so callers get 0 rather than an exception.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

}
