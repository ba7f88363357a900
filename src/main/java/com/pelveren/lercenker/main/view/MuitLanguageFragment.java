/*
 * Lets the user pick an app language from three menu items and applies the choice on request.
 * onStart reads the stored code from LanguageManager into both originalLanguage and
 * selectedLanguage and marks the matching item. Clicks change only selectedLanguage and the check
 * mark. applyLanguageChange then stores the choice and asks a HomeActivity host to recreate, but
 * only when the choice differs from the code read at start.
 */
package com.pelveren.lercenker.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.view.MenuItemView;
import com.umeng.analytics.MobclickAgent;

import unnamed.LanguageManager;

public class MuitLanguageFragment extends Fragment implements View.OnClickListener {

    private LinearLayout languageContainer;
    private MenuItemView englishItem, hansItem, hanzItem;
    /**
     * Codes as onClick sets them: 1 for the English item, 2 for the hans item, 3 for the hanz
     * item.
     */
    private int selectedLanguage = 0;
    private int originalLanguage = 0;

    /**
     * Because onStart runs this each time the fragment starts, any selection that was not applied
     * is dropped. A code other than 1 or 3, including 0, checks the hans item, while
     * selectedLanguage keeps the raw code. For example, a stored 0 checks hans but stays 0, so
     * applyLanguageChange still does nothing unless an item is tapped.
     */
    private void selectCurrentLanguage() {
        int currentLanguage = LanguageManager.getInstance().getLanguage();
        originalLanguage = currentLanguage;
        selectedLanguage = currentLanguage;
        if (currentLanguage == 3) {
            updateCheckedItem(hanzItem);
        } else if (currentLanguage == 1) {
            updateCheckedItem(englishItem);
        } else {
            updateCheckedItem(hansItem);
        }
    }

    /**
     * Children are matched by view id, not by reference. The match gets the ic_confirm icon and
     * every other MenuItemView child has its right icon cleared, so at most one item shows the
     * check. Children that are not MenuItemView are skipped.
     */
    private void updateCheckedItem(MenuItemView menuItem) {
        int count = languageContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = languageContainer.getChildAt(i);
            if (child instanceof MenuItemView) {
                if (child.getId() == menuItem.getId()) {
                    ((MenuItemView) child).setContentDrawableRight(R.mipmap.ic_confirm);
                } else {
                    ((MenuItemView) child).setContentDrawableRight(null);
                }
            }
        }
    }

    /**
     * The analytics event is sent before the code is stored. The recreate request goes out only
     * when the host is a HomeActivity, yet true is returned either way.
     */
    public boolean applyLanguageChange() {
        if (originalLanguage != selectedLanguage) {
            MobclickAgent.onEvent(getActivity(), "appLanguage");
            LanguageManager.getInstance().setLanguage(selectedLanguage);
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                HomeActivity activity = (HomeActivity) getActivity();
                activity.handleFragmentEvent("recreate");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each language item sets its code and moves the check mark without storing anything.
        switch (v.getId()) {
            case R.id.iv_muit_language_back:
                requireActivity().onBackPressed();
                break;
            case R.id.miv_menu_item_english:
                selectedLanguage = 1;
                updateCheckedItem(englishItem);
                break;
            case R.id.miv_menu_item_hans:
                selectedLanguage = 2;
                updateCheckedItem(hansItem);
                break;
            case R.id.miv_menu_item_hanz:
                selectedLanguage = 3;
                updateCheckedItem(hanzItem);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mView = inflater.inflate(R.layout.fragment_muit_language, container, false);
        languageContainer = mView.findViewById(R.id.ll_root_mult_language);
        englishItem = mView.findViewById(R.id.miv_menu_item_english);
        hansItem = mView.findViewById(R.id.miv_menu_item_hans);
        hanzItem = mView.findViewById(R.id.miv_menu_item_hanz);

        ImageView back = mView.findViewById(R.id.iv_muit_language_back);
        back.setOnClickListener(this);
        englishItem.setOnClickListener(this);
        hansItem.setOnClickListener(this);
        hanzItem.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        selectCurrentLanguage();
    }

}
