/*
 * Drives the device connection screen. Tapping the connect button, or resuming after the
 * application flag appForeground was set, shows the shared loading indicator and starts a
 * connection. reconnect hides the error tips, forces network type 1 through NetworkUtils and calls
 * UnifiedLink.connect. When the link completes, the indicator is hidden and, if the fragment is
 * still attached, either the file-copy dialog or PreviewActivity is shown. On error the tips
 * reappear. The tip text ends with a tappable, slightly larger phrase that opens the system Wi-Fi
 * settings.
 */
package com.pelveren.lercenker.main.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.application.LercenkerApplication;
import com.pelveren.lercenker.common.entity.CopyFileInfo;

import java.util.ArrayList;

import unnamed.CopyFileDialog;
import unnamed.NetworkUtils;
import unnamed.SimpleObserver;
import unnamed.ViewStateManager;

public class ConnectionFragment extends Fragment implements View.OnClickListener {

    private TextView tipTitleView;
    private TextView tipContentView;
    private ImageView connectButton;
    private CopyFileDialog dialog;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_connection, container, false);
        tipTitleView = view.findViewById(R.id.tv_tip_title);
        tipContentView = view.findViewById(R.id.tv_tip_content);

        setupTipContent();

        connectButton = view.findViewById(R.id.iv_connect);
        connectButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.t("iZeekerTour").error("onResume");
        // appForeground is a static flag on the application. Resetting it here makes one
        // foreground return trigger at most one reconnect. When there is no context, the flag is
        // still consumed but no reconnect happens.
        if (LercenkerApplication.appForeground) {
            LercenkerApplication.appForeground = false;
            //重连
            if (getContext() != null) {
                ViewStateManager.getInstance().showLoading();
                reconnect(getContext());
            }
        }
    }

    private void setupTipContent() {
        String tipOne = getResources().getString(R.string.tip_connect_error_content_1);
        String tipTwo = getResources().getString(R.string.tip_connect_error_content_2);
        // Both spans cover the tail holding tipTwo. For example, with tipOne of 10 characters and
        // tipTwo of 6, contentLength is 16 and the spans run from 10 to 16.
        int contentLength = tipOne.length() + tipTwo.length();
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The link drops the default underline and uses the activated checkbox color
                // instead of the default link color.
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.colorCheckBoxActivated));
            }
        };

        SpannableString spannableString = new SpannableString(tipOne + tipTwo);
        spannableString.setSpan(new RelativeSizeSpan(1.1f), contentLength - tipTwo.length(),
                contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickSpan, contentLength - tipTwo.length(),
                contentLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipContentView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tipContentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void reconnect(Context context) {
        setTipVisible(false);
        // Tips are hidden first so that an earlier error message does not stay on screen during
        // the new attempt.
        startConnection(context);
    }

    private void setTipVisible(boolean visible) {
        if (visible) {
            tipTitleView.setVisibility(View.VISIBLE);
            tipContentView.setVisibility(View.VISIBLE);
        } else {
            tipTitleView.setVisibility(View.GONE);
            tipContentView.setVisibility(View.GONE);
        }
    }

    public void startConnection(Context context) {
        // The network type is forced before connecting so that the link attempt runs on network
        // type 1.
        NetworkUtils.forceNetworkType(context, 1);
        connectToDevice(context);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_connect) {
            // Loading is shown before reconnect, and every connect outcome hides it again in
            // onComplete or onError.
            ViewStateManager.getInstance().showLoading();
            reconnect(getContext());
        }
    }

    public void connectToDevice(Context context) {
        UnifiedLink.getInstance().connect(context, new SimpleObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {

            }

            @Override
            public void onComplete() {
                // Loading is hidden before the attachment check, so it is cleared even when the
                // page has been left.
                ViewStateManager.getInstance().hideLoading();
                // The page may have been left while the camera was answering.
                if (!isAdded()) {
                    return;
                }
                // isFileCopying chooses the path. True shows the copy dialog, whose confirm leads
                // to the same preview as the false branch.
                if (UnifiedLink.getInstance().isFileCopying()) {
                    showFileCopyDialog();
                } else {
                    openPreviewActivity();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ViewStateManager.getInstance().hideLoading();
                Logger.t("iZeekerTour").error(throwable, "connection catch an exception");
                // showConnectError only makes the tips visible again. The throwable is logged here
                // but never shown to the user.
                showConnectError(throwable);
            }
        });
    }

    public void showConnectError(Throwable throwable) {
        //let tip text area visibly
        setTipVisible(true);
    }

    public void openPreviewActivity() {
        // The fragment stays in place when the preview opens, so the tips are hidden for when the
        // user comes back.
        setTipVisible(false);
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("extra_force_work_mode", true);
        intent.putExtra("extra_target_work_mode", 1);
        startActivity(intent);
    }

    public void showFileCopyDialog() {
        //TODO: 拿到文件列表
        ArrayList<CopyFileInfo> mList = new ArrayList<>();
        mList.add(new CopyFileInfo("", "", 0));
        // Each call builds a new dialog and replaces the one held in the field.
        dialog = new CopyFileDialog(getContext());
        dialog.setConfirmListener(this::openPreviewActivity);
        dialog.setFileList(mList);
        dialog.show();
    }
}
