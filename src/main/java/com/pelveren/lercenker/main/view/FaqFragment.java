/*
 * Shows a localized FAQ page from the app assets in the web view supplied by BaseWebFragment,
 * under a fixed title.
 */
package com.pelveren.lercenker.main.view;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseWebFragment;

import unnamed.LanguageManager;

public class FaqFragment extends BaseWebFragment{
    @Override
    public void setTitle(String title) {
        // The passed title is ignored, and the FAQ string is always used.
        titleTV.setText(getString(R.string.setting_menu_item_title_faq));
    }

    @Override
    public void initWebContent() {
        int language = LanguageManager.getInstance().getLanguage();
        String url;
        // Language value 3 picks the Hant page and 1 the En page. Any other value falls back to
        // the Hans page.
        if (language == 3) {
            url = "file:///android_asset/LercenkerFAQ_Hant.html";
        } else if (language == 1) {
            url = "file:///android_asset/LercenkerFAQ_En.html";
        } else {
            url = "file:///android_asset/LercenkerFAQ_Hans.html";
        }

        webView.loadUrl(url);
    }
}
