/*
 * Hosts the main screen: a sliding drawer menu over a container that shows the device list
 * fragment. onCreate builds the drawer, shows the current user's name, routes menu rows to onClick
 * and puts the device list in place. It then sets up EZGlobalSDK with server addresses and the
 * current user's token, and afterwards calls UserBean.uploadPushToken and updateEzToken. Menu rows
 * close the drawer and start another screen, while logout clears the task and starts login. The
 * current user from App must exist before this screen is created, because its name and token are
 * read without a null check.
 */
package com.dradania.dvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dradania.dvideo.App;
import com.dradania.dvideo.BaseFragmentActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.util.DisplayUtils;
import com.dradania.dvideo.fragment.HomeFragment;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.util.LocalInfo;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;

public class SlidingMenuActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Built once in onCreate; the header button and every menu action open or close the drawer
     * through it.
     */
    SlidingRootNav slidingRootNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sliding_menu);

        // Drag distance is the x500 dimension converted by DisplayUtils.pxToDp. Scale 1 and
        // elevation 0 keep the content at full size and flat, and the content stays clickable
        // while the menu is open.
        slidingRootNav = new SlidingRootNavBuilder(this)
                .withMenuLayout(R.layout.menu_left_drawer)
                .withDragDistance(DisplayUtils.pxToDp(this, getResources().getDimension(R.dimen.x500)))
                .withRootViewScale(1f)
                .withRootViewElevation(0)
                .withContentClickableWhenMenuOpened(true)
                .inject();

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the drawer: a closed menu opens and an open one closes, both animated.
                if (slidingRootNav.isMenuClosed()) {
                    slidingRootNav.openMenu(true);
                } else {
                    slidingRootNav.closeMenu(true);
                }
            }
        });

        // 个人信息Side Menu
        UserBean userBean = App.getInstance().getCurrentUser();
        TextView textUsername = (TextView) findViewById(R.id.text_username);
        textUsername.setText(userBean.userName);

        findViewById(R.id.layout_setup).setOnClickListener(this);
        findViewById(R.id.layout_settings).setOnClickListener(this);
        findViewById(R.id.layout_logout).setOnClickListener(this);
        findViewById(R.id.layout_local_record).setOnClickListener(this);

        // Must come after slidingRootNav is built, since showDeviceListFragment closes the menu
        // through it.
        showDeviceListFragment();

        // The library is initialised and pointed at its servers through both LocalInfo and
        // EzvizAPI before its instance is given the current user's access token below.
        EZGlobalSDK.showSDKLog(true);
        EZGlobalSDK.enableP2P(true);
        EZGlobalSDK.initLib(App.getInstance(), "YOUR_EZVIZ_APP_KEY");
        LocalInfo.getInstance().setServAddr("https://iusopen.ezvizlife.com");
        LocalInfo.getInstance().setAuthServAddr("https://iusopenauth.ezvizlife.com");
        EzvizAPI.getInstance().setServerUrl("https://iusopen.ezvizlife.com", "https://iusopenauth.ezvizlife.com");

        EZGlobalSDK.getInstance().setAccessToken(App.getInstance().getCurrentUser().ez_token);


        // Both calls run once for each creation of this screen, after the SDK already holds the
        // token.
        UserBean.uploadPushToken();

        UserBean.updateEzToken();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, including the first show right after onCreate, so
        // the profile is fetched again each time.
        UserBean.updateProfile();
    }

    /**
     * A null subtitle hides the subtitle view and clears its text; any non-null value, even an
     * empty one, makes it visible.
     */
    private void setTitleAndSubtitle(String title, String subtitle) {
        ((TextView) findViewById(R.id.title)).setText(title);

        TextView txtSubTitle = (TextView) findViewById(R.id.subTitle);
        if(subtitle != null) {
            txtSubTitle.setVisibility(View.VISIBLE);
            txtSubTitle.setText(subtitle);
        }
        else {
            txtSubTitle.setVisibility(View.GONE);
            txtSubTitle.setText(null);
        }
    }

    private void showDeviceListFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // When the first fragment is already a HomeFragment, only the menu closes, so repeated
        // calls do not stack a second device list.
        if(fm.getFragments() != null && fm.getFragments().size() > 0
                && fm.getFragments().get(0) instanceof HomeFragment){
            slidingRootNav.closeMenu(true);
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();
        // Every existing fragment is removed in the same transaction that adds the new
        // HomeFragment, so only the new one is left in the container.
        if(fm.getFragments() != null && fm.getFragments().size() > 0) {
            for (Fragment fragment : fm.getFragments()) {
                transaction.remove(fragment);
            }
        }

        transaction.add(R.id.container, HomeFragment.newInstance());
        transaction.commit();

        setTitleAndSubtitle("MY DEVICES", null);
        slidingRootNav.closeMenu(true);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here match no case and do nothing.
        switch (view.getId()) {
            case R.id.layout_setup: {
                // Closed without animation because another screen is about to start on top.
                slidingRootNav.closeMenu(false);

                Intent intent = new Intent();
                intent.setClass(this, AddDeviceActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.layout_logout: {
                logout();
                break;
            }
            case R.id.layout_settings: {
                openSettings();
                break;
            }
            case R.id.layout_local_record: {
                openLocalRecords();
                break;
            }
        }
    }

    private void openLocalRecords() {
        slidingRootNav.closeMenu(false);

        Intent intent = new Intent();
        intent.setClass(this, LocalRecordsListActivity.class);
        startActivity(intent);
    }

    private void openSettings() {
        slidingRootNav.closeMenu(false);

        Intent intent = new Intent();
        intent.setClass(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void logout() {

        App.getInstance().getCurrentUser().logout();
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // The current user's logout runs first. NEW_TASK with CLEAR_TASK then drops every screen
        // in the task, so Back from login cannot return to the signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
