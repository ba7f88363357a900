/*
 * Hosts the file browser for one data source: a header with an edit checkbox and an optional dual
 * storage menu, a TabLayout bound to a ViewPager2 of FileManagerFragment pages, and a footer shown
 * only in edit mode. Most coordination runs over FileEventBus: clicks, lifecycle steps and device
 * notifications post FileMessage objects tagged with currentTabType and dataSource, and
 * onFileMessage acts only on messages matching both. Footer actions take two steps: a button
 * stores pendingOperation and posts a request, and a later type 6 message carrying the selected
 * files runs the stored action. The presenter supplies pages through showDisks and results through
 * showDownloadTasks, showCopyFiles, onDiskChanged and onFilesDeleted. Storage choice is shared
 * through the static FileUtils.currentDisk, which is set to -1 each time the view is created.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.ViewPager2FragmentStateAdapter;
import com.pelveren.lercenker.base.BaseDeviceNotificationFragment;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.entity.CopyFileInfo;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DataSource;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.FileType;
import com.pelveren.lercenker.common.entity.FileMessage;
import com.pelveren.lercenker.main.presenter.FileManagerContainerPresenter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.DebouncedClickListener;
import unnamed.CopyFileDialog;
import unnamed.DownloadTaskDialog;
import unnamed.FileEventBus;
import unnamed.FileOpener;
import unnamed.FileManagerContract;
import unnamed.FileUtils;
import unnamed.ToastUtils;

/**
 * The fragment is its own tab listener, registered in initViews, so selecting a tab updates
 * currentTabType.
 */
public class FileManagerContainerFragment
        extends BaseDeviceNotificationFragment<FileManagerContract.View, FileManagerContainerPresenter>
        implements FileManagerContract.View, TabLayout.OnTabSelectedListener {

    /**
     * Written by newInstance and read back in onCreate.
     */
    private static final String DATA_SOURCE_ARG = "data_source";
    private View rootView;
    private ConfirmDialog confirmDialog;
    private ImageView cropButton;
    private ImageView backButton;
    private TextView titleView;
    private CheckBox editCheckBox;
    private TextView dualMemoryTypeText;
    private ImageView dualMemoryMenuButton;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private PopupWindow dualMemoryPopup;
    private LinearLayout footerLayout;
    private RelativeLayout downloadButton;
    private RelativeLayout deleteButton;
    private RelativeLayout copyButton;
    /**
     * setupViewPager hands this same list object to the adapter, and showDisks clears and refills
     * it in place so the adapter sees the new pages.
     */
    private List<FileManagerFragment> fragments = new ArrayList<>();
    /**
     * Flipped by the footer select-all button, set from type 5 messages and reset to false by type
     * 9 messages.
     */
    private boolean allSelected = false;
    /**
     * These three flags are only filled in loadDualMemoryCapabilities during onCreateView, so they
     * are false before the view exists.
     */
    private boolean hasDualMemory = false;
    private boolean hasDiskChange = false;
    private boolean hasEmmcFormat = false;
    /**
     * Set in onCreate only when arguments are present; otherwise it stays false and dataSource
     * stays 0.
     */
    private boolean isDeviceSource = false;

    private EditModeListener editModeListener;
    private DownloadTaskDialog downloadDialog;
    private CopyFileDialog copyDialog;
    /**
     * Holds the footer action to run when the selected files come back in a type 6 message: 1
     * downloads, 2 asks to confirm and deletes, 11 copies. It starts at 0, which matches no
     * branch, and is not cleared after use.
     */
    private int pendingOperation;
    private int dataSource;
    /**
     * Starts at 0 and is assigned only in onTabSelected; it becomes -1 when the selected tab has
     * no tag.
     */
    private int currentTabType;

    /**
     * One debounced listener serves the header buttons, the footer buttons and the three popup
     * items, told apart by view id.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        protected void onDebouncedClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.iv_file_header_crop:
                    if (getActivity() != null && getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).handleFragmentEvent("ProcessedFragment");
                    }
                    break;
                case R.id.iv_file_header_back:
                    requireActivity().onBackPressed();
                    break;
                case R.id.iv_file_header_dual_memory_menu:
                    // The popup opens below the menu icon, shifted 20 pixels left and 20 pixels
                    // down.
                    dualMemoryPopup.showAsDropDown(dualMemoryMenuButton, -20, 20);
                    break;
                case R.id.rl_file_footer_all:
                    FileMessage fileMessage;
                    // Each press posts type 4 with the new state: from false it posts true and
                    // sets allSelected, and a second press posts false and clears it.
                    if (!allSelected) {
                        fileMessage = new FileMessage(currentTabType, dataSource, 4, true);
                        allSelected = true;
                    } else {
                        fileMessage = new FileMessage(currentTabType, dataSource, 4, false);
                        allSelected = false;
                    }
                    FileEventBus.getInstance().post(fileMessage);
                    break;
                case R.id.rl_file_footer_download:
                    // The action is stored before posting so that the type 6 reply handled in
                    // onFileMessage knows which operation to run.
                    pendingOperation = 1;
                    fileMessage = new FileMessage(currentTabType, dataSource, pendingOperation);
                    FileEventBus.getInstance().post(fileMessage);
                    break;
                case R.id.rl_file_footer_delete:
                    pendingOperation = 2;
                    fileMessage = new FileMessage(currentTabType, dataSource, pendingOperation);
                    FileEventBus.getInstance().post(fileMessage);
                    break;
                case R.id.rl_file_footer_copy:
                    pendingOperation = 11;
                    fileMessage = new FileMessage(currentTabType, dataSource, pendingOperation);
                    FileEventBus.getInstance().post(fileMessage);
                    break;
                case R.id.tv_dual_memory_emmc:
                    // While edit mode is on, a storage pick is ignored and the popup stays open.
                    if (editCheckBox.isChecked()) {
                        return;
                    }
                    // Picking the disk that is already current only closes the popup, with no
                    // presenter call.
                    if (FileUtils.currentDisk == 0) {
                        dualMemoryPopup.dismiss();
                        return;
                    }
                    // The disk index is passed as a string, here "0".
                    mPresenter.switchDualMemory(getContext(), String.valueOf(0));
                    dualMemoryPopup.dismiss();
                    break;
                case R.id.tv_dual_memory_tf:
                    if (editCheckBox.isChecked()) {
                        return;
                    }
                    if (FileUtils.currentDisk == 1) {
                        dualMemoryPopup.dismiss();
                        return;
                    }
                    mPresenter.switchDualMemory(getContext(), String.valueOf(1));
                    dualMemoryPopup.dismiss();
                    break;
                case R.id.tv_dual_memory_choose_edit:
                    // performClick toggles the checkbox as a tap would, so checkedChangeListener
                    // runs; this item matters because setupViewPager hides the checkbox when the
                    // dual memory menu is shown.
                    editCheckBox.performClick();
                    dualMemoryPopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both states post a type 3 message with the checked flag, but the footer buttons are only
     * refreshed when edit mode is turned on.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                refreshFooterState();
            }

            FileMessage message = new FileMessage(currentTabType, dataSource, 3, isChecked);
            FileEventBus.getInstance().post(message);
        }
    };

    private void updateDualMemoryLabel() {
        if (isDeviceSource && hasDualMemory) {
            // A currentDisk of 1 picks the TF card text; 0 and every other value pick the eMMC
            // text.
            String storageName = FileUtils.currentDisk == 1
                    ? getString(R.string.file_head_menu_dual_memory_tf_card)
                    : getString(R.string.file_head_menu_dual_memory_emmc);
            // A currentDisk below zero means no storage has been chosen yet, so the label stays
            // hidden even though storageName already holds the eMMC text.
            if (hasDiskChange && FileUtils.currentDisk >= 0) {
                dualMemoryTypeText.setText(storageName);
                dualMemoryTypeText.setVisibility(View.VISIBLE);
            } else {
                dualMemoryTypeText.setVisibility(View.GONE);
            }
        } else {
            dualMemoryTypeText.setVisibility(View.GONE);
        }
    }

    private void updateCopyButtonVisibility() {
        // Copy is shown only for a device source with dual memory while currentDisk is 0; for
        // example the -1 set on view creation hides it.
        if (isDeviceSource && hasDualMemory) {
            if (FileUtils.currentDisk == 0) {
                copyButton.setVisibility(View.VISIBLE);
            } else {
                copyButton.setVisibility(View.GONE);
            }
        } else {
            copyButton.setVisibility(View.GONE);
        }
    }

    private void updateDeleteButtonVisibility() {
        // The EVIDEO tab never shows delete, whatever the disk.
        if (currentTabType == FileType.EVIDEO) {
            deleteButton.setVisibility(View.GONE);
            return;
        }
        // Delete is hidden only on disk 0 when the eMMC format capability is present; with
        // currentDisk at -1 it is shown.
        if (FileUtils.currentDisk == 0 && hasEmmcFormat == true) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 统一刷新双内存标签、删除按钮和复制按钮的显示状态。
     */
    private void refreshFooterState() {
        updateDualMemoryLabel();
        updateDeleteButtonVisibility();
        updateCopyButtonVisibility();
    }


    /**
     * Reads the Integer tag that configureTab stores; a tab without a tag yields -1, and
     * onFileMessage then drops every message whose type differs from -1.
     */
    private int getCurrentTabType() {
        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        if (tab == null) {
            Logger.t("CamViewer").error("get null tab view or tag");
            return -1;
        }
        if (tab.getTag() == null) {
            Logger.t("CamViewer").error("get null tab view or tag");
            return -1;
        }
        return (Integer) tab.getTag();
    }

    private void loadDualMemoryCapabilities() {
        hasDualMemory = UnifiedLink.getInstance().hasDualMemoryFunction();
        hasDiskChange = UnifiedLink.getInstance().hasDiskChangeFunction();
        hasEmmcFormat = UnifiedLink.getInstance().hasEMMCFormatStandardFunction();
        // 重置为无效值
        FileUtils.currentDisk = -1;
    }

    private void initViews() {
        // One ConfirmDialog per view, reused for every delete confirmation; its listener is
        // replaced each time.
        confirmDialog = new ConfirmDialog(requireContext());
        cropButton = rootView.findViewById(R.id.iv_file_header_crop);
        backButton = rootView.findViewById(R.id.iv_file_header_back);
        titleView = rootView.findViewById(R.id.tv_file_header_title);
        editCheckBox = rootView.findViewById(R.id.cb_file_header_edit);

        dualMemoryTypeText = rootView.findViewById(R.id.tv_file_header_dual_memory_type);
        dualMemoryMenuButton = rootView.findViewById(R.id.iv_file_header_dual_memory_menu);

        tabLayout = rootView.findViewById(R.id.tl_file_tabs);
        // Unselected tab text is gray and the selected tab text is white.
        tabLayout.setTabTextColors(Color.GRAY, Color.WHITE);
        viewPager = rootView.findViewById(R.id.viewpager_file);
        footerLayout = rootView.findViewById(R.id.ll_file_footer);
        View allButton = rootView.findViewById(R.id.rl_file_footer_all);
        downloadButton = rootView.findViewById(R.id.rl_file_footer_download);
        deleteButton = rootView.findViewById(R.id.rl_file_footer_delete);
        copyButton = rootView.findViewById(R.id.rl_file_footer_copy);

        cropButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        editCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        dualMemoryMenuButton.setOnClickListener(clickListener);

        tabLayout.addOnTabSelectedListener(this);
        allButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        copyButton.setOnClickListener(clickListener);

        // 双内存切换PopupWindow
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.pop_window_dual_memory_change, null);
        dualMemoryPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup items share clickListener, so their handling lives in its switch.
        popView.findViewById(R.id.tv_dual_memory_emmc).setOnClickListener(clickListener);
        popView.findViewById(R.id.tv_dual_memory_tf).setOnClickListener(clickListener);
        popView.findViewById(R.id.tv_dual_memory_choose_edit).setOnClickListener(clickListener);
    }

    private void showToast(int messageId) {
        ToastUtils.show(getString(messageId));
    }

    private void deleteFiles(FileMessage fileMessage) {
        // The current tab and source are used rather than the message's fields; the filter in
        // onFileMessage has already made them equal.
        mPresenter.deleteSelectedFiles(requireActivity(), currentTabType, dataSource, fileMessage.getSelectedFileList());
    }

    private void notifySelectionCleared() {
        // Type 8 is the type onFileMessage handles by unchecking the edit checkbox and then
        // refreshing the dual memory label.
        FileMessage fileMessage = new FileMessage(currentTabType, dataSource, 8, false);
        FileEventBus.getInstance().post(fileMessage);
    }

    /**
     * tabIds holds the map keys in the same iteration order used to build fragments in showDisks,
     * so tab position i and fragment i share a type. Types outside 0 to 3 get no text and no tag.
     */
    private void configureTab(List tabIds, TabLayout.Tab tab, int position) {
        // Raw list, so the element is cast to Integer.
        int tabType = (Integer) tabIds.get(position);
        String tabTitle = null;
        switch (tabType) {
            case FileType.VIDEO:
                tabTitle = getString(R.string.file_tab_title_video);
                break;
            case FileType.PHOTO:
                tabTitle = getString(R.string.file_tab_title_photo);
                break;
            case FileType.EVIDEO:
                tabTitle = getString(R.string.file_tab_title_evideo);
                break;
            case FileType.CUT:
                tabTitle = getString(R.string.file_tab_title_cut);
                break;
        }

        // A tab whose type has no title gets neither text nor tag, and getCurrentTabType returns
        // -1 while it is selected.
        if (!TextUtils.isEmpty(tabTitle)) {
            tab.setText(tabTitle);
            tab.setTag(tabIds.get(position));
        }
    }

    static FileManagerContainerFragment newInstance(int dataSource) {
        FileManagerContainerFragment fragment = new FileManagerContainerFragment();
        Bundle args = new Bundle();
        args.putInt(DATA_SOURCE_ARG, dataSource);
        fragment.setArguments(args);
        return fragment;
    }

    private void notifyPaused() {
        // Posted on every onPause with the tab selected at that moment.
        FileMessage fileMessage = new FileMessage(currentTabType, dataSource, 10);
        FileEventBus.getInstance().post(fileMessage);
    }

    private void setupViewPager() {
        // The adapter starts with whatever fragments holds, empty until showDisks fills it.
        ViewPager2FragmentStateAdapter adapter = new ViewPager2FragmentStateAdapter(this, fragments);
        viewPager.setAdapter(adapter);

        // Each source sets its own title and shows only its own header controls; any other value
        // leaves the layout defaults.
        switch (dataSource) {
            case DataSource.DEVICE:
                titleView.setText(getString(R.string.file_head_title_device));
                backButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                // 支持双内存及磁盘切换时显示双内存菜单，隐藏编辑框
                if (hasDualMemory && hasDiskChange) {
                    dualMemoryMenuButton.setVisibility(View.VISIBLE);
                    editCheckBox.setVisibility(View.GONE);
                }
                break;
            case DataSource.LOCAL_NORMAL:
                titleView.setText(getString(R.string.file_head_title_local_normal));
                cropButton.setVisibility(View.VISIBLE);
                break;
            case DataSource.LOCAL_PROCESSED:
                titleView.setText(getString(R.string.file_head_title_local_processed));
                backButton.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                break;
        }

        // Runs while currentTabType is still 0 and currentDisk is -1, so delete is hidden only
        // when tab type 0 is EVIDEO.
        updateDeleteButtonVisibility();
    }

    private void setTabsEnabled(boolean enabled) {
        int tabCount = tabLayout.getTabCount();

        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Disabling each tab's view blocks tab taps, which is how type 9 messages lock
                // tabs in edit mode.
                tab.view.setEnabled(enabled);
            }
        }
    }

    @Override
    protected void onDeviceNotification(int notification) {
        super.onDeviceNotification(notification);
        Logger.t("CamViewer").debug("File onDeviceNotification cmd: %s", notification);
        // Other notification codes only reach the superclass and the log.
        switch (notification) {
            case 12:
                showToast(R.string.tip_tf_card_none);
                FileMessage fileMessage = new FileMessage(currentTabType, dataSource, 14);
                FileEventBus.getInstance().post(fileMessage);
                break;
            case 11:
                showToast(R.string.tip_tf_card_inserted);
                FileMessage fm = new FileMessage(currentTabType, dataSource, 13);
                FileEventBus.getInstance().post(fm);
                break;
        }
    }

    @Override
    @NonNull
    protected FileManagerContainerPresenter createPresenter() {
        return new FileManagerContainerPresenter(this);
    }

    public boolean exitEditMode() {
        // Returns true only when it actually left edit mode; before the view exists editCheckBox
        // is null and false is returned.
        if (editCheckBox == null || !editCheckBox.isChecked()) {
            return false;
        }
        // setChecked(false) fires checkedChangeListener, which posts its own type 3 message before
        // the one below.
        editCheckBox.setChecked(false);
        FileMessage fileMessage = new FileMessage(currentTabType, dataSource, 3, false);
        FileEventBus.getInstance().post(fileMessage);
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only REQUEST_DELETE with RESULT_OK is handled; every other result is ignored.
        if (requestCode == FileOpener.REQUEST_DELETE && resultCode == Activity.RESULT_OK) {
            FileMessage fileMessage = new FileMessage(currentTabType, dataSource, 7, true);
            FileEventBus.getInstance().post(fileMessage);
        }
    }

    /**
     * This needs at least one fragment from showDisks. After onDestroy, fragments is null.
     */
    public void refreshFirstFragment() {
        // Index 0 is the first key in the map given to showDisks.
        fragments.get(0).onRefresh();
    }

    void setEditModeListener(EditModeListener listener) {
        editModeListener = listener;
    }

    // ==================== 下载相关 ====================

    @Override
    public void showDownloadTasks(List<DownloadTask> tasks) {
        // With no tasks the dialog is not opened; a type 8 message and a toast go out instead.
        if (tasks == null || tasks.size() == 0) {
            FileMessage fileMessage = new FileMessage(currentTabType, dataSource, 8);
            FileEventBus.getInstance().post(fileMessage);
            ToastUtils.show(getString(R.string.download_no_task));
            return;
        }
        // The dialog is built once, lazily, and reused with new tasks on later calls; it cannot be
        // cancelled by the user.
        if (downloadDialog == null) {
            downloadDialog = new DownloadTaskDialog(getContext());
            downloadDialog.setCancelable(false);
            downloadDialog.setListener(downloadDialogListener);
        }
        downloadDialog.setTasks(tasks);
        downloadDialog.show();
    }

    private DownloadTaskDialog.Listener downloadDialogListener = new DownloadTaskDialog.Listener() {
        @Override
        public void onDownloadStateChanged(boolean downloading) {
            // Posts type 8 on every change, whether downloading is true or false.
            FileMessage fileMessage = new FileMessage(currentTabType, dataSource, 8);
            FileEventBus.getInstance().post(fileMessage);
        }
    };

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currentTabType = getCurrentTabType();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments dataSource stays 0.
            dataSource = getArguments().getInt(DATA_SOURCE_ARG);
            isDeviceSource = dataSource == DataSource.DEVICE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file_manager_container, container, false);
        initViews();
        // This must run before setupViewPager, which reads hasDualMemory and hasDiskChange. It
        // also resets FileUtils.currentDisk to -1, which keeps the dual memory label hidden until
        // a storage type is set.
        loadDualMemoryCapabilities();
        setupViewPager();
        mPresenter.setDataSource(dataSource);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        FileUtils.reset();
        // The copy dialog is dismissed if showing and then released; the download dialog is only
        // dismissed.
        if (copyDialog != null) {
            if (copyDialog.isShowing()) {
                copyDialog.dismiss();
            }
            copyDialog.release();
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Message observation is started here and stopped in onStop, so it spans only the started
        // state.
        mPresenter.observeFileMessages(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.stopObservingFileMessages(this);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onFileMessage(FileMessage fileMessage) {
        // 过滤
        // The file event bus is shared, so only messages whose data source and file type match
        // this fragment's source and its selected tab are handled; everything else returns here
        // untouched.
        if (dataSource != fileMessage.getDataSource() || currentTabType != fileMessage.getFileType()) {
            return;
        }
        // message handler
        switch (fileMessage.getMessageType()) {
            case 9:
                // A true value while editing cancels edit mode with a toast; setChecked(false)
                // then fires checkedChangeListener, which posts type 3 with false.
                if (fileMessage.isValue() && editCheckBox.isChecked()) {
                    ToastUtils.show(getString(R.string.file_empty));
                    editCheckBox.setChecked(false);
                    return;
                }
                // All edit mode UI below follows the checkbox, so tabs, crop button, swiping and
                // footer switch together.
                boolean editMode = editCheckBox.isChecked();
                if (editModeListener != null) {
                    editModeListener.onEditModeChanged(editMode);
                }
                setTabsEnabled(!editMode);
                cropButton.setEnabled(!editMode);
                viewPager.setUserInputEnabled(!editMode);
                // For LOCAL_PROCESSED the tabs stay hidden in both modes, as set in
                // setupViewPager.
                if (dataSource != DataSource.LOCAL_PROCESSED) {
                    tabLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
                }
                footerLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
                // Cleared so the next select-all press posts true.
                allSelected = false;
                updateDeleteButtonVisibility();
                updateCopyButtonVisibility();
                break;
            case 5:
                if (fileMessage.isValue()) {
                    allSelected = true;
                } else {
                    allSelected = false;
                }
                break;
            case 6:
                // An empty selection shows a toast and runs no action, whatever pendingOperation
                // holds.
                if (fileMessage.getSelectedFileList().size() > 0) {
                    if (pendingOperation == 2) {
                        confirmDialog.setMessage(getString(R.string.dialog_confirm_message_delete));
                        // The lambda captures this message, so a confirmed delete uses the file
                        // list it carried when it arrived.
                        confirmDialog.setListener(() -> deleteFiles(fileMessage));
                        confirmDialog.show();
                    } else if (pendingOperation == 1) {
                        mPresenter.downloadFiles(fileMessage.getSelectedFileList());
                    } else if (pendingOperation == 11) {
                        mPresenter.copyFiles(getContext(), fileMessage.getSelectedFileList());
                    }
                } else {
                    ToastUtils.show(getString(R.string.file_no_selected));
                }
                break;
            case 8:
                editCheckBox.setChecked(false);
                // 继续执行下一分支
            case 12:
                // The label is only refreshed for the device source.
                if (isDeviceSource) {
                    updateDualMemoryLabel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDiskChanged(boolean changed) {
        if (changed) {
            updateDualMemoryLabel();
            // Reads the selected tab afresh rather than the currentTabType field.
            FileMessage fileMessage = new FileMessage(getCurrentTabType(), dataSource, 12);
            FileEventBus.getInstance().post(fileMessage);
        }
    }

    @Override
    public void showCopyFiles(List<CopyFileInfo> files) {
        // A new dialog is built on each call and replaces the field; only the one held last is
        // dismissed and released in onDestroy.
        copyDialog = new CopyFileDialog(getContext());
        copyDialog.setFileList(files);
        // Confirming the copy posts a type 8 message for this tab and source.
        copyDialog.setConfirmListener(() -> notifySelectionCleared());
        copyDialog.show();
    }

    /**
     * Receives the edit state each time a type 9 message is handled.
     */
    public interface EditModeListener {
        void onEditModeChanged(boolean isEditing);
    }

    @Override
    public void onFilesDeleted(boolean selected) {
        // The presenter's flag is passed as the message value with type 7.
        FileMessage fileMessage = new FileMessage(currentTabType, dataSource, 7, selected);
        FileEventBus.getInstance().post(fileMessage);
    }

    @Override
    public void showDisks(Map<Integer, String> tabMap) {
        // The same list object is cleared rather than replaced, keeping the adapter's reference
        // valid.
        fragments.clear();

        for (Map.Entry<Integer, String> entry : tabMap.entrySet()) {
            Integer tabType = entry.getKey();
            fragments.add(FileManagerFragment.newInstance(dataSource, tabType));
        }
        // Tells the adapter about the refilled list before the tabs are attached.
        viewPager.getAdapter().notifyDataSetChanged();

        List tabList = new ArrayList<>(tabMap.keySet());
        // Each call attaches a new mediator, which builds one tab per adapter page and calls
        // configureTab for each position.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) ->
                configureTab(tabList, tab, position)
        ).attach();
    }
}
