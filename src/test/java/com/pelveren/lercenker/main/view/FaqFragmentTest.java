/*
 * Checks that FaqFragment takes its title and bundled HTML page from the language set in
 * LanguageManager, and that its WebView stops file pages from reaching other files or origins.
 * Each language gets a fresh host activity with the fragment added at once.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import unnamed.LanguageManager;

@RunWith(RobolectricTestRunner.class)
public class FaqFragmentTest {

    /**
     * The language is set before the fragment is created; commitNow and a looper drain mean its
     * views are ready when this returns.
     */
    private static FaqFragment open(int language) {
        LanguageManager.getInstance().setLanguage(language);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FaqFragment faq = new FaqFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, faq).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return faq;
    }

    @Test
    public void theFaqShowsThePageOfTheCurrentLanguage() throws Exception {
        // Language 3 gives the Hant page, 1 the En page and 2 the Hans page, as asserted below.
        FaqFragment faq = open(3);
        assertEquals("常見問題", faq.titleTV.getText().toString());
        assertEquals("file:///android_asset/LercenkerFAQ_Hant.html", shadowOf(faq.webView).getLastLoadedUrl());
        // The page's script reaches neither other local files nor other origins.
        assertFalse(faq.webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(faq.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // Reads the asset directly to show that the bundled page exists and carries the same title
        // in UTF-8.
        try (InputStream page = faq.requireContext().getAssets().open("LercenkerFAQ_Hant.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("常見問題"));
        }
        assertEquals("file:///android_asset/LercenkerFAQ_En.html", shadowOf(open(1).webView).getLastLoadedUrl());
        FaqFragment hans = open(2);
        assertEquals("常见问题", hans.titleTV.getText().toString());
        assertEquals("file:///android_asset/LercenkerFAQ_Hans.html", shadowOf(hans.webView).getLastLoadedUrl());
    }
}
