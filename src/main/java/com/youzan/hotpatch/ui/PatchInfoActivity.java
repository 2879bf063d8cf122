/*
 * Displays five key/value rows: the loaded patch version and id, the pending patch version and id,
 * and the app version. All values come from the launching intent's extras. onCreate finds the
 * RecyclerView, fills infoItems once from the extras, and then attaches an adapter. The adapter's
 * count, row creation and binding all read that shared list, so the list has to be built before
 * the first layout pass.
 */
package com.youzan.hotpatch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.hotpatch.R;

import java.util.ArrayList;

public class PatchInfoActivity extends android.support.v7.app.AppCompatActivity {

  /**
   * One display row: the label shown on the left and the already-formatted value shown on the
   * right.
   */
  class PatchInfoItem {
    String key;
    String value;

    PatchInfoItem(String key, String value) {
      this.key = key;
      this.value = value;
    }
  }

  class ItemViewHolder extends RecyclerView.ViewHolder {

    TextView keyText;
    TextView valueText;

    ItemViewHolder(View itemView) {
      super(itemView);
      keyText = (TextView) itemView.findViewById(R.id.tvKey);
      valueText = (TextView) itemView.findViewById(R.id.tvValue);
    }
  }

  /**
   * getItemCount() returns the row count, onCreateViewHolder inflates a row, and onBindViewHolder(holder, position) fills that row from
   * infoItems.
   */
  class PatchInfoAdapter extends RecyclerView.Adapter {

    /**
     * Five after buildInfoItems has run, because the list is never changed afterwards.
     */
    @Override public int getItemCount() {
      return infoItems.size();
    }

    public ItemViewHolder inflateItemView(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(PatchInfoActivity.this)
          .inflate(R.layout.item_patch_info, parent, false);
      return new ItemViewHolder(view);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return inflateItemView(parent, viewType);
    }

    public void bindItemView(ItemViewHolder holder, final int position) {
      PatchInfoItem patchInfoItem = infoItems.get(position);
      holder.keyText.setText(patchInfoItem.key);
      holder.valueText.setText(patchInfoItem.value);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      // The cast holds because onCreateViewHolder only ever returns ItemViewHolder.
      bindItemView((ItemViewHolder) holder, position);
    }
  }

  private RecyclerView infoList;
  /**
   * Filled only once, in onCreate; calling buildInfoItems again would append duplicate rows.
   */
  private ArrayList<PatchInfoItem> infoItems = new ArrayList<>();

  private void buildInfoItems() {
    Intent intent = getIntent();
    // Missing extras read as 0, which the checks below show as the placeholder instead of a
    // number.
    int patchVersion = intent.getIntExtra("key_patch_version", 0);
    int patchId = intent.getIntExtra("key_patch_id", 0);

    int loadedId = intent.getIntExtra("key_loaded_id", 0);
    int loadedVersion = intent.getIntExtra("key_loaded_version", 0);

    String appVersion = intent.getStringExtra("key_app_version");
    if (TextUtils.isEmpty(appVersion)) {
      appVersion = "无";
    }

    String patchIdStr;
    String patchVersionStr;
    // A pending patch is shown only when it exists and differs from the loaded one; for example,
    // patchId 7 with loadedId 7 shows the placeholder for both id and version.
    if (patchId == 0 || patchId == loadedId) {
      patchIdStr = "暂无";
      patchVersionStr = "暂无";
    } else {
      patchIdStr = String.valueOf(patchId);
      patchVersionStr = String.valueOf(patchVersion);
    }

    String loadIdStr;
    String loadVersionStr;
    // The version is shown only when the id is non-zero; for example, loadedId 0 with
    // loadedVersion 3 shows the placeholder for both.
    if (loadedId == 0) {
      loadIdStr = "暂无";
      loadVersionStr = "暂无";
    } else {
      loadIdStr = String.valueOf(loadedId);
      loadVersionStr = String.valueOf(loadedVersion);
    }

    // Insertion order is display order: loaded version, loaded id, pending version, pending id,
    // then app version.
    infoItems.add(new PatchInfoItem("已加载补丁版本号", loadVersionStr));
    infoItems.add(new PatchInfoItem("已加载补丁ID", loadIdStr));
    infoItems.add(new PatchInfoItem("待加载补丁版本号", patchVersionStr));
    infoItems.add(new PatchInfoItem("待加载补丁ID", patchIdStr));
    infoItems.add(new PatchInfoItem("应用版本号", appVersion));
  }

  private void initInfoList() {
    infoList = (RecyclerView) findViewById(R.id.rvPatchInfo);
  }

  @SuppressWarnings("ConstantConditions") @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_patch_info);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.hot_patch_info);
    }

    // The view must be found here, before the adapter and layout manager are attached to it below.
    initInfoList();

    buildInfoItems();

    infoList.setAdapter(new PatchInfoAdapter());
    infoList.setLayoutManager(new LinearLayoutManager(this));
    infoList.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
  }
}
