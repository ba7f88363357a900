/*
 * Hosts a FileManagerContainerFragment for the device data source and remembers the target work
 * mode it was started with. When BaseConnectableActivity reports that the Wi-Fi connection is
 * lost, the page shows a toast and closes. Back first lets the fragment leave edit mode. Otherwise
 * it returns to PreviewActivity with that work mode forced and replaces this page.
 */
package com.pelveren.lercenker.main.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseConnectableActivity;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DataSource;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;

import unnamed.DefaultContract;
import unnamed.ToastUtils;

public class DeviceFileActivity extends BaseConnectableActivity<DefaultContract.View, DefaultPresenter>
        implements DefaultContract.View {
    /**
     * Stays 1 when the intent is null or lacks the extra, because getIntExtra also defaults to 1.
     */
    private int targetWorkMode = 1;
    private FileManagerContainerFragment fileContainerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_file);

        //init fragment for container
        fileContainerFragment = FileManagerContainerFragment.newInstance(DataSource.DEVICE);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_device_file_page_container, fileContainerFragment)
                .commit();

        readIntentExtras();
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            targetWorkMode = getIntent().getIntExtra("extra_target_work_mode", 1);
        } else {
            Logger.t("iZeekerTour").warn("device file activity page get null intent");
        }
    }

    @Override
    protected void onWifiConnectionChanged(boolean connect) {
        super.onWifiConnectionChanged(connect);
        // Only a disconnect closes the page. A connect event is passed to the base class and
        // otherwise ignored.
        if (!connect) {
            ToastUtils.show(getString(R.string.wifi_disconnected));
            finish();
        }
    }

    @NonNull
    @Override
    protected DefaultPresenter createPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A true result from exitEditMode means the press only left edit mode and the user stays
        // here. The superclass back behavior is never invoked.
        if (!fileContainerFragment.exitEditMode()) {
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("extra_force_work_mode", true);
            intent.putExtra("extra_target_work_mode", targetWorkMode);
            this.startActivity(intent);
            // Finishing after starting the preview keeps this page from remaining underneath the
            // preview.
            finish();
        }
    }
}
