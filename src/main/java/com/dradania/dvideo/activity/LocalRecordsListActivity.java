/*
 * Lists saved local recordings from LocalRecordBean in a vertical RecyclerView and opens
 * LocalRecordPlayActivity for the tapped item, passing its file name. The list is loaded once in
 * onCreate, and an empty-state view is attached when there are no records. Delete taps go to
 * onRecordLongClick.
 */
package com.dradania.dvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.adapter.LocalRecordsAdapter;
import com.dradania.dvideo.bean.LocalRecordBean;

public class LocalRecordsListActivity extends BaseActivity {

    // ── 控件 ──────────────────────────────────────────────────────────────────
    private RecyclerView recyclerView;
    private LocalRecordsAdapter adapter;

    // ─────────────────────────────────────────────────────────────────────────
    // Activity 生命周期
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_records_list);

        findViewById(R.id.btn_Exit).setOnClickListener(v -> finish());

        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Created with null data; loadRecords fills it right after the listeners are set.
        adapter = new LocalRecordsAdapter(R.layout.item_local_record, null);
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new LocalRecordsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The item at the tapped position is cast to the record type before it is opened.
                playRecord((LocalRecordBean) adapter.getItem(position));
            }
        });
        adapter.setOnDeleteClickListener(new LocalRecordsAdapter.OnDeleteClickListener(){

            @Override
            public void onDeleteClick(View view, int position) {
                        // Delete taps hand the tapped record to onRecordLongClick.
                        onRecordLongClick((LocalRecordBean) adapter.getItem(position));
            }
        });

        loadRecords();
    }


    // ─────────────────────────────────────────────────────────────────────────
    // 列表数据
    // ─────────────────────────────────────────────────────────────────────────

    private void loadRecords() {
        // loadRecords runs only from onCreate, so the list is not reloaded when the user returns
        // to this screen.
        adapter.setNewData(LocalRecordBean.getRecordList());

        // The empty view is attached only once, and only when the list is null or empty.
        if ((adapter.getData() == null || adapter.getData().size() <= 0)
                && adapter.getEmptyView() == null) {
            View emptyView = getLayoutInflater().inflate(R.layout.view_empty_normal, null);
            adapter.setEmptyView(emptyView);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 录像 Item 事件
    // ─────────────────────────────────────────────────────────────────────────

    private void playRecord(LocalRecordBean record) {
        Intent intent = new Intent();
        // The extra key must match the one LocalRecordPlayActivity reads.
        intent.putExtra("com.dvideo.EXTRA_LOCAL_RECORD_FILE_NAME", record.fileName);
        intent.setClass(this, LocalRecordPlayActivity.class);
        startActivity(intent);
    }

    private void onRecordLongClick(final LocalRecordBean record) {
    }

}
