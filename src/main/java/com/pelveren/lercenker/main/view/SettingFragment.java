/*
 * Settings screen with entries for language, FAQ, cache clearing and app version. Language and FAQ
 * taps are passed to the host HomeActivity as fragment names. Cache and version taps go through a
 * debounced listener that opens confirm dialogs built on first use. Each onResume asks the
 * presenter for the cache size, which comes back through showCacheSize, and checks the
 * has_new_version preference to make the version item clickable.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMVPFragment;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.view.MenuItemView;
import com.pelveren.lercenker.main.presenter.SettingPresenter;
import com.umeng.analytics.MobclickAgent;

import unnamed.DebouncedClickListener;
import unnamed.OptionValueParser;
import unnamed.PreferenceStore;
import unnamed.SettingContract;

public class SettingFragment extends BaseMVPFragment<SettingContract.View, SettingPresenter> implements SettingContract.View, View.OnClickListener {

    private MenuItemView clearCacheItem, appVersionItem;

    private ConfirmDialog clearCacheDialog, versionDialog;

    /**
     * Serves only the clear-cache and version items; the navigation items use the fragment's own
     * onClick.
     */
    private final DebouncedClickListener itemClickListener = new DebouncedClickListener() {
        // Runs when the user confirms: it logs the clearCache analytics event, then has the
        // presenter clear the cache.
        private void confirmClearCache() {
            MobclickAgent.onEvent(getActivity(), "clearCache");
            mPresenter.clearCache(getActivity());
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        protected void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.miv_menu_item_clear_cache:
                    if (clearCacheDialog == null) {
                        clearCacheDialog = new ConfirmDialog(requireActivity());
                        clearCacheDialog.setTitle(getString(R.string.set_confirm_dialog_message_clear_cache));
                        clearCacheDialog.setListener(this::confirmClearCache);
                    }
                    clearCacheDialog.show();
                    break;
                case R.id.miv_menu_item_app_version:
                    // The message is read from preferences only when this dialog is first built.
                    // Later changes to the stored version number or update text are not shown
                    // while this fragment instance lives.
                    if (versionDialog == null) {
                        versionDialog = new ConfirmDialog(requireActivity());
                        versionDialog.setTitle(getString(R.string.set_confirm_dialog_title_update));
                        String versionMsg = PreferenceStore.getInstance().getString(
                                "new_version_number")
                                + "\n" + OptionValueParser.getUpdateMessage();
                        versionDialog.setMessage(versionMsg);
                    }
                    versionDialog.show();
                    break;
            }
        }
    };

    private void initViews(View mView) {

        mView.findViewById(R.id.miv_menu_item_muit_language).setOnClickListener(this);
        mView.findViewById(R.id.miv_menu_item_faq).setOnClickListener(this);

        clearCacheItem = mView.findViewById(R.id.miv_menu_item_clear_cache);
        clearCacheItem.setOnClickListener(itemClickListener);

        // The version item gets no click listener here; onResume adds one only when a new version
        // is flagged.
        appVersionItem = mView.findViewById(R.id.miv_menu_item_app_version);
        appVersionItem.setContentText("1.0.8");
    }

    @NonNull
    @Override
    protected SettingPresenter createPresenter() {
        return new SettingPresenter(this);
    }

    @Override
    public void showCacheSize(final String size) {
        clearCacheItem.setContentText(size);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Requires the host activity to be a HomeActivity. The string names the fragment it should
        // show.
        switch (v.getId()) {
            case R.id.miv_menu_item_muit_language:
                ((HomeActivity) requireActivity()).handleFragmentEvent("MuitLanguageFragment");
                break;
            case R.id.miv_menu_item_faq:
                ((HomeActivity) requireActivity()).handleFragmentEvent("FaqFragment");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the shown size each time the screen comes back.
        // showCacheSize writes it into the clear-cache item.
        mPresenter.loadCacheSize(getContext());
        if (PreferenceStore.getInstance().getBoolean("has_new_version")) {
            appVersionItem.setContentDrawableRight(R.mipmap.ic_preview_record_state);
            appVersionItem.setOnClickListener(itemClickListener);
        }
    }
}
