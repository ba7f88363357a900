/*
 * Hosts the home screen: a radio-group tab bar and one container in which fragments are swapped by
 * hiding and showing them rather than replacing them. Checking a tab goes through
 * tabCheckedListener to switchFragment, which commits the swap, records the fragment in
 * fragmentHistory and sets up the bottom bar. Child fragments reach the other screens through
 * handleFragmentEvent. A back press first lets the current fragment consume it, then walks the
 * history, and on the last entry asks for a second press within one second before ending the
 * process. The presenter reports permission results and version checks, and is observed only
 * between onStart and onStop.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.application.LercenkerApplication;
import com.pelveren.lercenker.base.BaseMVPActivity;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DataSource;
import com.pelveren.lercenker.common.view.TipRadioButton;
import com.pelveren.lercenker.main.presenter.HomePresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppStorage;
import unnamed.DensityUtil;
import unnamed.DownloadPaths;
import unnamed.FileUtils;
import unnamed.HomeContract;
import unnamed.OptionValueParser;
import unnamed.PermissionHelper;
import unnamed.PreferenceStore;
import unnamed.StoragePermissionHelper;
import unnamed.ToastUtils;
import unnamed.ViewStateManager;

public class HomeActivity extends BaseMVPActivity<HomeContract.View, HomePresenter>
        implements HomeContract.View, FileManagerContainerFragment.EditModeListener {
    private static final String TAG = "CamHome";

    private FileManagerContainerFragment fileManagerFragment;
    private FileManagerContainerFragment processedFragment;
    private Fragment connectionFragment;
    private Fragment settingFragment;
    private Fragment multiLanguageFragment;
    private Fragment faqFragment;
    private Fragment currentFragment;
    /**
     * The entry just before currentFragment in fragmentHistory, or null when the current one is
     * first; going back returns to it.
     */
    private Fragment previousFragment;
    private RelativeLayout navigationLayout;
    private FrameLayout fragmentContainer;
    private RadioGroup tabsContainer;
    /**
     * Ordered record of the fragments shown, with the current one always last; see
     * pushFragmentHistory.
     */
    private List<Fragment> fragmentHistory;
    /**
     * Time in milliseconds of the last back press that showed the exit tip, 0 until the first such
     * press.
     */
    private long lastBackPressTime = 0;
    private ConfirmDialog confirmDialog;

    /**
     * Only three tab ids are handled; any other id leaves the shown fragment unchanged.
     */
    final RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            switch (checkedId) {
                case R.id.home_tab_file:
                    switchFragment(fileManagerFragment);
                    // Runs each time the file tab is selected, not only the first time, so the
                    // request repeats until access is granted.
                    checkStoragePermission();
                    break;

                case R.id.home_tab_connection:
                    // Set before the switch: a first show resumes the fragment itself, which uses
                    // the flag up, so the direct call below connects only on later shows.
                    LercenkerApplication.appForeground = true;
                    switchFragment(connectionFragment);
                    connectionFragment.onResume();
                    break;

                case R.id.home_tab_setting:
                    switchFragment(settingFragment);
                    break;

                default:
                    break;
            }
        }
    };

    @NonNull
    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter(this);
    }

    @Override
    public void onEditModeChanged(boolean isEditing) {
        // Other screens ignore this callback, so an edit mode reported while another fragment is
        // shown leaves the bar alone.
        if (fileManagerFragment.equals(currentFragment)) {
            if (isEditing) {
                // While editing, the bottom bar is hidden and the container takes its space.
                // Leaving edit mode restores the bar and the 48 dp margin that keeps content above
                // it.
                setNavigationVisibility(View.GONE, 0);
            } else {
                setNavigationVisibility(View.VISIBLE, DensityUtil.dp2px(getApplicationContext(), 48.0F));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance: an open edit mode is closed, or a pending
        // language choice is applied, and that press does nothing else.
        if (currentFragment instanceof FileManagerContainerFragment) {
            final FileManagerContainerFragment fragment = (FileManagerContainerFragment) currentFragment;
            if (fragment.exitEditMode()) {
                return;
            }
        }

        if (currentFragment instanceof MuitLanguageFragment) {
            final MuitLanguageFragment fragment = (MuitLanguageFragment) currentFragment;
            if (fragment.applyLanguageChange()) {
                return;
            }
        }

        // With more than one entry, going back means showing previousFragment. For the tab
        // fragments this is done by checking the tab at child 0, 2 or 4, whose listener does the
        // switch and keeps the tab bar in sync. Other fragments, or a tab that is already checked,
        // are switched directly.
        if (fragmentHistory.size() != 1) {
            if (tabsContainer.getCheckedRadioButtonId() != tabsContainer.getChildAt(0).getId()
                    && fileManagerFragment.equals(previousFragment)) {
                RadioButton fileTab = (RadioButton) tabsContainer.getChildAt(0);
                fileTab.setChecked(true);
            } else if (tabsContainer.getCheckedRadioButtonId() != tabsContainer.getChildAt(2).getId()
                    && connectionFragment.equals(previousFragment)) {
                RadioButton connectionTab = (RadioButton) tabsContainer.getChildAt(2);
                connectionTab.setChecked(true);
            } else if (tabsContainer.getCheckedRadioButtonId() != tabsContainer.getChildAt(4).getId()
                    && settingFragment.equals(previousFragment)) {
                RadioButton settingTab = (RadioButton) tabsContainer.getChildAt(4);
                settingTab.setChecked(true);
            } else {
                switchFragment(previousFragment);
            }
            return;
        }

        // Example: a press at 5000 ms shows the tip and stores 5000. A press at 5600 falls within
        // 1000 ms and ends the process, while a press at 6200 would show the tip again and restart
        // the window.
        if (System.currentTimeMillis() - lastBackPressTime > 1000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.show(getString(R.string.home_exit_tip));
        } else {
            // Analytics are told first, before the presenter kills the processes.
            MobclickAgent.onKillProcess(this);
            mPresenter.killOtherProcesses(this);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Passing null drops the saved state, so fragments are not restored by the system and
        // initViews builds a fresh set every time, after recreate too.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (fileManagerFragment != null) {
            final FragmentTransaction t1 = getSupportFragmentManager().beginTransaction();
            t1.detach(fileManagerFragment);
            fileManagerFragment.onDestroy();
            fileManagerFragment = null;
        }

        if (processedFragment != null) {
            final FragmentTransaction t2 = getSupportFragmentManager().beginTransaction();
            t2.detach(processedFragment);
            processedFragment.onDestroy();
            processedFragment = null;
        }

        if (settingFragment != null) {
            final FragmentTransaction t3 = getSupportFragmentManager().beginTransaction();
            t3.detach(settingFragment);
            settingFragment.onDestroy();
            settingFragment = null;
        }

        if (multiLanguageFragment != null) {
            final FragmentTransaction t4 = getSupportFragmentManager().beginTransaction();
            t4.detach(multiLanguageFragment);
            multiLanguageFragment.onDestroy();
            multiLanguageFragment = null;
        }

        if (faqFragment != null) {
            final FragmentTransaction t5 = getSupportFragmentManager().beginTransaction();
            t5.detach(faqFragment);
            faqFragment.onDestroy();
            faqFragment = null;
        }

        if (connectionFragment != null) {
            final FragmentTransaction t6 = getSupportFragmentManager().beginTransaction();
            t6.detach(connectionFragment);
            connectionFragment.onDestroy();
            connectionFragment = null;
        }

        if (previousFragment != null) {
            final FragmentTransaction t7 = getSupportFragmentManager().beginTransaction();
            t7.detach(previousFragment);
            previousFragment.onDestroy();
            previousFragment = null;
        }

        if (currentFragment != null) {
            final FragmentTransaction t8 = getSupportFragmentManager().beginTransaction();
            t8.detach(currentFragment);
            currentFragment.onDestroy();
            currentFragment = null;
        }

        if (tabsContainer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tabsContainer.releasePointerCapture();
            }
            tabsContainer = null;
        }

        if (fragmentHistory != null) {
            fragmentHistory.clear();
            fragmentHistory = null;
        }

        // The shared ViewStateManager instance is released last, after the fragment references,
        // tabs and history have been cleared.
        ViewStateManager.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with stopObservingUpdates in onStop, so presenter events reach this activity only
        // while it is started.
        mPresenter.observeUpdates(this);

        // The flag is used once: it is cleared, and the file tab is checked, which brings the file
        // list to the front through the listener.
        if (LercenkerApplication.appDebugFlag) {
            LercenkerApplication.appDebugFlag = false;
            RadioButton fileTab = (RadioButton) tabsContainer.getChildAt(0);
            fileTab.setChecked(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.stopObservingUpdates(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go only to the file container that is on screen; with any other fragment current
        // they are dropped.
        if (fileManagerFragment.equals(currentFragment)) {
            fileManagerFragment.handleActivityResult(requestCode, resultCode, data);
            return;
        }

        if (processedFragment.equals(currentFragment)) {
            processedFragment.handleActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    private void checkStoragePermission() {
        // Full storage access, or on Android 14 and later the partial access to user-selected
        // photos and videos, is enough to end the check.
        if (StoragePermissionHelper.hasPermission(this)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && PermissionHelper.isGranted(this, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
            return;
        }
        // When the stored flag is set, only a reminder toast is shown instead of a new request.
        final boolean isRefuse = PreferenceStore.getInstance().getBoolean("storage_permission");
        if (isRefuse) {
            ToastUtils.show(getString(R.string.get_permission_storage_remind));
        } else {
            mPresenter.requestStoragePermission(this);
        }
    }

    private void pushFragmentHistory(Fragment fragment) {
        // Example: with history [file, setting, faq], switching to setting finds index 1 and
        // removes everything after it, leaving [file, setting] with previousFragment set to file.
        // Switching to connection instead appends it, giving [file, setting, faq, connection].
        final int index = fragmentHistory.indexOf(fragment);
        if (index == -1) {
            fragmentHistory.add(fragment);
        } else {
            final Iterator<Fragment> iterator = fragmentHistory.listIterator(index + 1);
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
        // The index is looked up again because the add branch changes it; after either branch the
        // fragment is last.
        final int newIndex = fragmentHistory.indexOf(fragment);
        Logger.t(TAG).error("index: %s", newIndex);
        previousFragment = newIndex - 1 >= 0 ? fragmentHistory.get(newIndex - 1) : null;
        currentFragment = fragment;
    }

    /**
     * Must run before pushFragmentHistory, because hide() needs currentFragment as it was before
     * the switch. The first show of a fragment adds it and hides the current one. Later shows hide
     * the current one and show the target.
     */
    private void switchToFragment(Fragment fragment) {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Flushes earlier pending transactions, so isAdded() below takes them into account.
        getSupportFragmentManager().executePendingTransactions();
        if (!fragment.isAdded()) {
            Logger.t(TAG).error("fragmentTransaction isAdded: %s", fragment);
            fragmentTransaction.add(R.id.home_fragment_container, fragment);
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
        } else {
            Logger.t(TAG).error("hide: %s show: %s", currentFragment, fragment);
            fragmentTransaction.hide(currentFragment).show(fragment);
        }
        // Committed at once, so a first-shown fragment is attached and resumed before the
        // connection tab calls its onResume.
        fragmentTransaction.commitNow();
    }

    private void initViews() {
        fragmentContainer = findViewById(R.id.home_fragment_container);
        navigationLayout = findViewById(R.id.home_navigation_layout);
        tabsContainer = findViewById(R.id.home_tabs_container);

        // The two file containers differ only in their source, and only the normal one reports
        // edit mode changes to this activity.
        fileManagerFragment = FileManagerContainerFragment.newInstance(DataSource.LOCAL_NORMAL);
        processedFragment = FileManagerContainerFragment.newInstance(DataSource.LOCAL_PROCESSED);
        fileManagerFragment.setEditModeListener(this);

        settingFragment = new SettingFragment();
        multiLanguageFragment = new MuitLanguageFragment();
        faqFragment = new FaqFragment();
        connectionFragment = new ConnectionFragment();

        fragmentHistory = new ArrayList<>();

        // The listener is attached before the file tab is checked, so the check goes through
        // switchFragment and starts the history.
        tabsContainer.setOnCheckedChangeListener(tabCheckedListener);
        RadioButton fileTab = (RadioButton) tabsContainer.getChildAt(0);
        fileTab.setChecked(true);

        // A stored flag for a newer version puts a tip on the settings tab.
        boolean hasNewVersion = PreferenceStore.getInstance().getBoolean("has_new_version");
        if (hasNewVersion) {
            TipRadioButton settingTab = findViewById(R.id.home_tab_setting);
            settingTab.setTipOn(true);
        }
    }

    private void switchFragment(Fragment fragment) {
        // A null target is ignored, leaving the history and the bar unchanged.
        if (null == fragment) {
            return;
        }
        // Order matters: the swap needs currentFragment as it was, and the history update then
        // sets the new one.
        switchToFragment(fragment);
        pushFragmentHistory(fragment);
        Logger.t(TAG).error("switchFragment currentFragment: %s", currentFragment);
        // The three tab screens keep the bottom bar with a 48 dp margin, while the language, FAQ
        // and processed screens hide it and use the full height.
        if (fileManagerFragment.equals(currentFragment)) {
            setNavigationVisibility(View.VISIBLE, DensityUtil.dp2px(getApplicationContext(), 48.0F));
        } else if (connectionFragment.equals(currentFragment)) {
            setNavigationVisibility(View.VISIBLE, DensityUtil.dp2px(getApplicationContext(), 48.0F));
        } else if (settingFragment.equals(currentFragment)) {
            setNavigationVisibility(View.VISIBLE, DensityUtil.dp2px(getApplicationContext(), 48.0F));
        } else {
            setNavigationVisibility(View.GONE, 0);
        }
    }

    public void handleFragmentEvent(String event) {
        // Events are plain strings sent by child fragments, and unknown ones are ignored.
        // "recreate" rebuilds the activity, and because onCreate drops the saved state, every
        // fragment starts over.
        switch (event) {
            case "recreate":
                recreate();
                break;

            case "MuitLanguageFragment":
                switchFragment(multiLanguageFragment);
                break;

            case "ProcessedFragment":
                switchFragment(processedFragment);
                break;

            case "FaqFragment":
                switchFragment(faqFragment);
                break;

            default:
                break;
        }
    }

    public void setNavigationVisibility(int visibility, int bottomMargin) {
        // The margin is set apart from the visibility; callers pass 0 when hiding the bar, so the
        // container reaches the bottom.
        navigationLayout.setVisibility(visibility);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
        params.bottomMargin = bottomMargin;
        fragmentContainer.setLayoutParams(params);
    }

    @Override
    public void onPermissionEvent(final String singleEvent) {
        switch (singleEvent) {
            // On success the file list is refreshed, and the app directory and download
            // directories are created now that storage can be written.
            case "permission success":
                ToastUtils.show(getString(R.string.get_permission_success));
                fileManagerFragment.refreshFirstFragment();
                FileUtils.createDirectory(AppStorage.getFileDir(this));
                FileUtils.createDirectory(DownloadPaths.videoDownloadDir);
                FileUtils.createDirectory(DownloadPaths.photoDownloadDir);
                FileUtils.createDirectory(DownloadPaths.secondaryVideoDownloadDir);
                break;

            case "permission fail":
                ToastUtils.show(getString(R.string.get_permission_refuse));
                break;

            case "permanently refuse":
                ToastUtils.show(getString(R.string.get_permission_fail));
                break;

            default:
                break;
        }
    }

    @Override
    public void onVersionChecked(boolean updated) {
        // The dialog appears only for an update, showing the stored version number and the update
        // message on separate lines.
        if (updated) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle(getString(R.string.set_confirm_dialog_title_update));
            final String version = PreferenceStore.getInstance().getString("new_version_number")
                    + "\n" + OptionValueParser.getUpdateMessage();
            confirmDialog.setMessage(version);
            confirmDialog.show();
        }

        // The settings tab tip is turned on after every check, whatever the value of updated.
        final TipRadioButton settingTab = findViewById(R.id.home_tab_setting);
        settingTab.setTipOn(true);
    }
}
