/*
 * Defines the two sides of the camera settings menu. The View takes what the camera reports:
 * firmware, storage space, Wi-Fi name and password, the command list, toasts and the reset notice.
 * The Presenter holds one call per menu action that sets or queries a camera option. Most setters
 * take the chosen value as a String, and setDateAndTime takes the local time with a time-zone
 * offset. The interfaces hold no state, so any call order is left to their implementations.
 */
package unnamed;

import android.content.Context;

import com.pelveren.android.corebase.unifiedlink.entity.Command;

import java.util.List;

/**
 * The camera's settings menu (MenuFragment) and its presenter (MenuPresenter).
 */
public interface MenuContract {

    /**
     * Each method here receives a result or notice for the screen.
     */
    interface View {
        /** The fragment's own context (Fragment.getContext), for the camera link's command reload. */
        Context getContext();

        void showToast(int resId);

        void setFirmwareVersion(String firmwareVersion);

        /** type 0 the eMMC, 1 the TF card. */
        void updateStorageSpace(StorageSpaces storageSpaces, int type);

        void setSsid(String ssid);

        void setWifiPassword(String wifiPassword);

        void showCommands(List<Command> commandList);

        void onSystemReset();
    }

    /**
     * Two queries take a Context (queryStorageSpace, loadWiFiSSID) while their neighbours
     * getStorageSpaces and getWiFiPassphrase take none.
     */
    interface Presenter {
        void loadCommands();

        void queryStorageSpace(Context context);

        void setMirrorState(String cmd);

        void setVideoCodecType(String cmd);

        void setDeviceLanguage(String cmd);

        void setDateWaterMarkState(String cmd);

        void setRecordingResolution(String cmd);

        void setParkingTimeLapseRecordingFPS(String cmd);

        void setWDRHDRState(String cmd);

        void setTVFormat(String cmd);

        void setBootSound(String cmd);

        void setKeyTone(String cmd);

        void setScreenOffDelay(String cmd);

        void setUSBMode(String cmd);

        void setParkingTimeLapseRecordingDuration(String cmd);

        void setRecordingAudio(String cmd);

        void setLightFrequency(String cmd);

        void setLDCState(String cmd);

        void setScreenBrightness(String cmd);

        void setContinueShot(String cmd);

        void setArtificialIntelligenceParam(String cmd);

        void setSharpness(String cmd);

        void setTimedPhoto(String cmd);

        void setVolume(String cmd);

        void setPhotoQuality(String cmd);

        void setPhotoColor(String cmd);

        void setWhiteBalance(String cmd);

        void setPhotoResolution(String cmd);

        void setWiFiPassphrase(String wiFiPassphrase);

        void setWiFiSSID(String wiFiSSId);

        /**
         * formatMemoryCard, setMotionDetectionState and setParkingGuardParam take their choice as
         * an index string rather than a cmd value.
         */
        void formatMemoryCard(String index);

        void setMotionDetectionState(String index);

        void resetDevice();

        void setParkingGuardParam(String index);

        void getVersion();

        void getStorageSpaces();

        void loadWiFiSSID(Context context);

        void getWiFiPassphrase();

        /**
         * localTime is a boxed Long, so null can be passed; what that means is left to the
         * implementation.
         */
        void setDateAndTime(Long localTime, int timeZoneOffset);

        void setPIPState(String cmd);

        void setLoopRecordingParam(String cmd);

        void setGSensorSensitivity(String cmd);

        void setFlipState(String cmd);

        void setTimeLapseRecordingParam(String cmd);

        void setPowerOff(String cmd);

        void setISO(String cmd);

        void setEV(String cmd);
    }
}
