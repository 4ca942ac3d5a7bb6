/*
 * Lists the users a device is shared with and lets the user remove any of them. onCreate reads the
 * device from the intent, then wires up the exit button, the list with its delete callback, and
 * pull-to-refresh, and finally loads the list. A delete calls the server and reloads on success,
 * so every path ends in loadShareUsers. loadShareUsers replaces the adapter data and adds an empty
 * view once. Both server calls read the device's serial, so the device extra must be present
 * before either runs.
 */
package com.dradania.dvideo.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.adapter.ShareUsersAdapter;
import com.dradania.dvideo.http.HttpResult;
import com.dradania.dvideo.http.ResponseCallback;
import com.dradania.dvideo.bean.CamInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

public class ShareDeviceUserListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ShareUsersAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Read once in onCreate from the intent; both server calls use its serial to name the device.
     */
    private EZDeviceInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device_user_list);

        deviceInfo = getIntent().getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO");

        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.list_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Starts with no data; loadShareUsers later supplies the rows through setNewData.
        adapter = new ShareUsersAdapter(R.layout.item_share, null);
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);

        adapter.setOnDeleteClickListener(new ShareUsersAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(View view, int position) {
                // The position comes from the tapped row, so the removed entry is the one shown
                // there; its username is what the server deletes.
                removeShareUser((CamInfo) adapter.getItem(position));
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadShareUsers();
            }
        });

        loadShareUsers();
    }

    private void removeShareUser(final CamInfo user){
        // The loading indicator is hidden first in the callback, whatever the result code, so it
        // never stays up after a refused call.
        showLoading();

        CamInfo.delShareCam(deviceInfo.getDeviceSerial(), user.username, new ResponseCallback() {
            @Override
            public void onResponse(HttpResult hr) {
                hideLoading();
                // Code 1 queries the list again so the removed user disappears; code 2 shows the
                // server's message; any other code leaves the list untouched.
                if(hr.code == 1) {
                    loadShareUsers();
                }
                else if(hr.code == 2) {
                    Toast.makeText(ShareDeviceUserListActivity.this, hr.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadShareUsers(){
        CamInfo.queryCamShareList(deviceInfo.getDeviceSerial(), new ResponseCallback() {
            @Override
            public void onResponse(HttpResult hr) {
                // Stops the pull-to-refresh spinner on every reply, including the first load and
                // reloads after a delete.
                refreshLayout.setRefreshing(false);
                if(hr.code == 1) {
                    List<CamInfo> users = (List<CamInfo>) hr.data;
                    adapter.setNewData(users);
                }

                // Checked after every reply, even one whose code is not 1. The getEmptyView() test
                // means the empty layout is inflated and set at most once per adapter.
                if((adapter.getData() == null || adapter.getData().size() <= 0) && adapter.getEmptyView() == null){
                    View emptyView = getLayoutInflater().inflate(R.layout.view_empty_normal, null);
                    adapter.setEmptyView(emptyView);
                }
            }
        });
    }

}
