package com.pelveren.android.corebase.unifiedlink.main;

import android.content.Context;

import com.pelveren.android.corebase.unifiedlink.device.CameraDevice;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import unnamed.StorageSpaces;

/**
 * Replacement for the maker's camera link library: the camera's commands. Each sends its request
 * to the camera and answers the observer once on the main thread (onNext, onComplete), or with a
 * UnifiedLinkException (100 when the link is not connected).
 */
public class CommandProxy {

    private final UnifiedLink link;

    private final CameraDevice camera;

    CommandProxy(UnifiedLink link, CameraDevice camera) {
        this.link = link;
        this.camera = camera;
    }

    private <T> Observable<T> request(Callable<T> call) {
        return Observable.fromCallable(() -> {
            if (!link.isConnected()) {
                throw new UnifiedLinkException(100, "not connected");
            }
            return call.call();
        }).observeOn(AndroidSchedulers.mainThread());
    }

    private <T> void send(Callable<T> call, Observer<T> observer) {
        request(call).subscribe(observer);
    }

    private void set(int code, String param, Observer<Boolean> observer) {
        request(() -> {
            camera.setCommand(code, param);
            return true;
        }).doAfterNext(ok -> link.onCommandSet(code, param)).subscribe(observer);
    }

    public void loadCommands(Context context, Observer<Map<String, Command>> observer) {
        send(() -> {
            link.setCommands(camera.loadCommands());
            return link.commands();
        }, observer);
    }

    public void getWorkMode(Observer<Integer> observer) {
        send(camera::getWorkMode, observer);
    }

    public void setWorkMode(String mode, Observer<Boolean> observer) {
        send(() -> {
            camera.setWorkMode(mode);
            return true;
        }, observer);
    }

    public void getRecordingState(Observer<Boolean> observer) {
        send(camera::isRecording, observer);
    }

    public void setRecordingState(String state, Observer<Boolean> observer) {
        send(() -> {
            camera.setRecordingState(state);
            return true;
        }, observer);
    }

    public void getRecordingTime(Observer<Integer> observer) {
        send(camera::getRecordingTime, observer);
    }

    public void takePic(Observer<Boolean> observer) {
        send(() -> {
            camera.takePic();
            return true;
        }, observer);
    }

    public void takePicDuringRecording(String param, Observer<Boolean> observer) {
        send(() -> {
            camera.takePicDuringRecording();
            return true;
        }, observer);
    }

    public void getLiveStreamUrl(Observer<Map<Integer, String>> observer) {
        send(camera::getLiveStreamUrls, observer);
    }

    public void getExternalCardState(Observer<Integer> observer) {
        send(camera::getExternalCardState, observer);
    }

    public void getBattery(Observer<Integer> observer) {
        send(camera::getBattery, observer);
    }

    public void setDateAndTime(Long dateAndTime, Observer<Boolean> observer) {
        send(() -> {
            camera.setDateAndTime(dateAndTime);
            return true;
        }, observer);
    }

    public void getVersion(Observer<String> observer) {
        send(camera::getVersion, observer);
    }

    public void getWiFiPassphrase(Observer<String> observer) {
        send(camera::getWiFiPassphrase, observer);
    }

    public void setWiFiPassphrase(String passphrase, Observer<Boolean> observer) {
        send(() -> {
            camera.setWiFiPassphrase(passphrase);
            return true;
        }, observer);
    }

    public void setWiFiSSID(String ssid, Observer<Boolean> observer) {
        send(() -> {
            camera.setWiFiSSID(ssid);
            return true;
        }, observer);
    }

    public void reset(Observer<Boolean> observer) {
        send(() -> {
            camera.reset();
            return true;
        }, observer);
    }

    /** index "0" the eMMC, "1" the TF card. */
    public void formatMemoryCard(String index, Observer<Boolean> observer) {
        send(() -> {
            camera.formatMemoryCard(index);
            return true;
        }, observer);
    }

    /** index "0" the eMMC, "1" the TF card; bytes. */
    public void getStorageSpaces(String index, Observer<StorageSpaces> observer) {
        send(() -> camera.getStorageSpaces(index), observer);
    }

    /** Makes "0" the eMMC or "1" the TF card the memory the file commands work on. */
    public void setDiskChange(String index, Observer<Boolean> observer) {
        send(() -> {
            camera.setDiskChange(index);
            return true;
        }, observer);
    }

    public void getDirList(Observer<String[]> observer) {
        send(camera::getDirList, observer);
    }

    public void getFileListByDir(String[] dirs, Observer<List<FileInfo>> observer) {
        send(() -> camera.getFileListByDir(dirs), observer);
    }

    public void deleteFile(List<String> paths, Observer<Boolean> observer) {
        send(() -> camera.deleteFiles(paths), observer);
    }

    public void deleteFile(String[] paths, Observer<Boolean> observer) {
        deleteFile(Arrays.asList(paths), observer);
    }

    /**
     * Copies an eMMC file ("Normal/x.mp4") to the TF card; onNext gives the percentage done.
     * Errors: 403 TF full, 404 write failed, 406 no TF card, 412 no such file.
     */
    public void copyFile(String path, Observer<Integer> observer) {
        Observable.<Integer>create(emitter -> {
            if (!link.isConnected()) {
                throw new UnifiedLinkException(100, "not connected");
            }
            camera.copyToCard(path, emitter::onNext);
            emitter.onComplete();
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /** The GPS fixes recorded in a video on the camera, as XML: LIST, Version, RMCInfo each. */
    public void getOnlineOriginalRMCInfo(String path, Observer<String> observer) {
        send(() -> camera.getOnlineOriginalRMCInfo(path), observer);
    }

    public void setRecordingResolution(String param, Observer<Boolean> observer) {
        set(1000, param, observer);
    }

    public void setLoopRecordingParam(String param, Observer<Boolean> observer) {
        set(1001, param, observer);
    }

    public void setMotionDetectionState(String param, Observer<Boolean> observer) {
        set(1003, param, observer);
    }

    public void setRecordingAudio(String param, Observer<Boolean> observer) {
        set(1004, param, observer);
    }

    public void setDateWaterMarkState(String param, Observer<Boolean> observer) {
        set(1005, param, observer);
    }

    public void setPIPState(String param, Observer<Boolean> observer) {
        set(1006, param, observer);
    }

    public void setTimeLapseRecordingParam(String param, Observer<Boolean> observer) {
        set(1007, param, observer);
    }

    public void setParkingTimeLapseRecordingFPS(String param, Observer<Boolean> observer) {
        set(1008, param, observer);
    }

    public void setParkingTimeLapseRecordingDuration(String param, Observer<Boolean> observer) {
        set(1009, param, observer);
    }

    public void setWDRHDRState(String param, Observer<Boolean> observer) {
        set(1010, param, observer);
    }

    public void setVideoCodecType(String param, Observer<Boolean> observer) {
        set(1011, param, observer);
    }

    public void setMirrorState(String param, Observer<Boolean> observer) {
        set(1012, param, observer);
    }

    public void setFlipState(String param, Observer<Boolean> observer) {
        set(1013, param, observer);
    }

    public void setLDCState(String param, Observer<Boolean> observer) {
        set(1014, param, observer);
    }

    public void setLightFrequency(String param, Observer<Boolean> observer) {
        set(1015, param, observer);
    }

    public void setPhotoResolution(String param, Observer<Boolean> observer) {
        set(2000, param, observer);
    }

    public void setTimedPhoto(String param, Observer<Boolean> observer) {
        set(2001, param, observer);
    }

    public void setContinueShot(String param, Observer<Boolean> observer) {
        set(2002, param, observer);
    }

    public void setPhotoQuality(String param, Observer<Boolean> observer) {
        set(2003, param, observer);
    }

    public void setPhotoColor(String param, Observer<Boolean> observer) {
        set(2004, param, observer);
    }

    public void setEV(String param, Observer<Boolean> observer) {
        set(3000, param, observer);
    }

    public void setWhiteBalance(String param, Observer<Boolean> observer) {
        set(3001, param, observer);
    }

    public void setSharpness(String param, Observer<Boolean> observer) {
        set(3002, param, observer);
    }

    public void setISO(String param, Observer<Boolean> observer) {
        set(3003, param, observer);
    }

    public void setTVFormat(String param, Observer<Boolean> observer) {
        set(4000, param, observer);
    }

    public void setDeviceLanguage(String param, Observer<Boolean> observer) {
        set(4001, param, observer);
    }

    public void setScreenOffDelay(String param, Observer<Boolean> observer) {
        set(4002, param, observer);
    }

    public void setParkingGuardParam(String param, Observer<Boolean> observer) {
        set(4003, param, observer);
    }

    public void setGSensorSensitivity(String param, Observer<Boolean> observer) {
        set(4004, param, observer);
    }

    public void setVolume(String param, Observer<Boolean> observer) {
        set(4005, param, observer);
    }

    public void setScreenBrightness(String param, Observer<Boolean> observer) {
        set(4006, param, observer);
    }

    public void setKeyTone(String param, Observer<Boolean> observer) {
        set(4007, param, observer);
    }

    public void setBootSound(String param, Observer<Boolean> observer) {
        set(4008, param, observer);
    }

    public void setUSBMode(String param, Observer<Boolean> observer) {
        set(4009, param, observer);
    }

    public void setPowerOff(String param, Observer<Boolean> observer) {
        set(4010, param, observer);
    }

    public void setArtificialIntelligenceParam(String param, Observer<Boolean> observer) {
        set(4034, param, observer);
    }
}
