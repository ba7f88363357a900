/*
 * Shows a spinning Wi-Fi image while ConnectionPresenter retries the device connection, and reacts
 * to the presenter's outcome through ConnectionContract.View. A failure shows a toast and closes
 * the page. Success opens PreviewActivity with a forced work mode of 1 and closes the page. The
 * file-copy case shows a dialog whose confirm leads to the same preview. The page also finishes
 * whenever it stops, so it never comes back from the background.
 */
package com.pelveren.lercenker.main.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMVPActivity;
import com.pelveren.lercenker.common.entity.CopyFileInfo;
import com.pelveren.lercenker.main.presenter.ConnectionPresenter;

import java.util.ArrayList;

import unnamed.ConnectionContract;
import unnamed.CopyFileDialog;
import unnamed.ToastUtils;

public class ConnectionActivity extends BaseMVPActivity<ConnectionContract.View, ConnectionPresenter>
        implements ConnectionContract.View {

    private ImageView wifiBgImage;
    private CopyFileDialog dialog;

    @NonNull
    @Override
    protected ConnectionPresenter createPresenter() {
        return new ConnectionPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        wifiBgImage = findViewById(R.id.connection_wifi_bg_img);
        //加载旋转动画
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
        //旋转匀速插值
        LinearInterpolator lin = new LinearInterpolator();
        //为动画设置插值
        rotation.setInterpolator(lin);
        //将动画效果添加到 ImageView上
        wifiBgImage.setAnimation(rotation);
        // The animation is attached before the retry starts because every outcome callback calls
        // getAnimation().cancel(), which needs a non-null animation.
        mPresenter.retryConnection(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setAnimation only attaches the animation, so it is started here each time the page
        // resumes.
        wifiBgImage.getAnimation().start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        wifiBgImage.getAnimation().cancel();
        wifiBgImage.clearAnimation();
        // Finishing in onStop means that leaving the screen ends the connection page instead of
        // keeping it on the back stack.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only if showFileCopyDialog ran. It is dismissed if still showing and
        // then released.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.release();
        }
    }

    @Override
    public void showConnectError(Throwable throwable) {
        wifiBgImage.getAnimation().cancel();
        ToastUtils.show(getString(R.string.connect_fail));
        finish();
    }

    @Override
    public void openPreviewActivity() {
        wifiBgImage.getAnimation().cancel();
        Intent intent = new Intent(this, PreviewActivity.class);
        // Target mode 1 matches the default that DeviceFileActivity reads from the same extra key.
        intent.putExtra("extra_force_work_mode", true);
        intent.putExtra("extra_target_work_mode", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void showFileCopyDialog() {
        //TODO: 拿到文件列表
        ArrayList<CopyFileInfo> mList = new ArrayList<>();
        mList.add(new CopyFileInfo("", "", 0));
        dialog = new CopyFileDialog(this);
        dialog.setConfirmListener(this::openPreviewActivity);
        dialog.setFileList(mList);
        dialog.show();
    }
}
