/*
 * Checks that a started application leaves the preference store usable and keeps a disk log that
 * records errors but drops debug lines. The store check writes a value and reads it back with a
 * different default, so only a stored value can pass. The log check expects exactly one file in
 * the app's log folder.
 */
package com.pelveren.lercenker.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.pelveren.android.base.logger.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import unnamed.LogPathHelper;
import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class LercenkerApplicationTest {

    @Test
    public void startSetsUpPreferencesAndDiskLog() throws Exception {
        LercenkerApplication app = (LercenkerApplication) RuntimeEnvironment.getApplication();

        PreferenceStore.getInstance().putString("new_version_number", "1.0.9");
        assertEquals("1.0.9", PreferenceStore.getInstance().getString("new_version_number", "1.0.8"));

        Logger.t("StartTest").debug("debug line %d", 1);
        Logger.t("StartTest").error("error line %d", 2);
        File[] logs = new File(LogPathHelper.getLogFolderPath(app)).listFiles();
        assertTrue(logs != null && logs.length == 1);
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log.contains("error line 2"));
        // The debug line must be missing while the error line is present, so the disk log's level
        // lies above debug.
        assertFalse(log.contains("debug line 1"));
    }
}
