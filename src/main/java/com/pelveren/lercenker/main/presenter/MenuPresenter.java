/*
 * Drives a device settings menu: each setter forwards its string to the UnifiedLink proxy and
 * reports the outcome through SettingCallback, which shows a success or failure toast when a view
 * is attached. Every request observer is attached to the presenter's disposables, so pending
 * replies share the presenter's lifetime. Storage figures come from index 1 and then, when the
 * link reports disk free space support, from index 0. Formatting, reset and date setting hand
 * their replies to separate callback classes, some of which chain further requests back into this
 * presenter. The Wi-Fi name comes from the phone's own connection and the passphrase from the
 * device, and both are cached in fields for the public getters.
 */
package com.pelveren.lercenker.main.presenter;

import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.DisposablePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ApiCallbackObserver;
import unnamed.MenuContract;
import unnamed.OptionValueParser;
import unnamed.StorageSpaces;
import unnamed.ViewStateManager;

public class MenuPresenter extends DisposablePresenter<MenuContract.View> implements MenuContract.Presenter {

  /**
   * Null until getWiFiPassphrase first succeeds, then the device's last reported passphrase;
   * setWiFiPassphrase does not change it.
   */
  String passphrase;
  /**
   * Starts empty and is replaced only by a non-empty name from loadWiFiSSID with surrounding
   * quotes removed; setWiFiSSID leaves it untouched.
   */
  String ssid = "";

  public MenuPresenter(MenuContract.View view) {
    super(view);
  }

  /**
   * Reads the camera's command table again; its commands reach showCommands.
   */
  @Override
  public void loadCommands() {
    // The view's context is read when the call is made, so a view must be attached then; the reply
    // checks the view again because it may have detached while the command table loaded.
    UnifiedLink.getInstance().proxy().loadCommands(getView().getContext(), new ApiCallbackObserver<Map<String, Command>>(false) {
      @Override
      protected void onSuccess(Map<String, Command> commandMap) {
        if (getView() != null) {
          // The map values are copied into a new list, so the view gets its own list in the map's
          // iteration order, and later changes to the map's structure do not reach it.
          getView().showCommands(new ArrayList<>(commandMap.values()));
        }
      }
    }.attachTo(getDisposables()));
  }

  /**
   * The storage figures, and the name of the camera's Wi-Fi network the phone is on.
   */
  @Override
  public void queryStorageSpace(Context context) {
    // The two steps are independent: storage replies arrive later through the link's callbacks,
    // while the network name is read and shown before this method returns.
    getStorageSpaces();
    loadWiFiSSID(context);
  }

  @Override
  public void setMirrorState(String cmd) {
    // Like every plain setter in this class, the request carries an empty anonymous
    // SettingCallback built with showLoading true, so the only reply handling is the shared
    // success or failure toast; the command string goes to the link as given.
    UnifiedLink.getInstance().proxy().setMirrorState(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setVideoCodecType(String cmd) {
    UnifiedLink.getInstance().proxy().setVideoCodecType(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setDeviceLanguage(String cmd) {
    UnifiedLink.getInstance().proxy().setDeviceLanguage(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setDateWaterMarkState(String cmd) {
    UnifiedLink.getInstance().proxy().setDateWaterMarkState(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setRecordingResolution(String cmd) {
    UnifiedLink.getInstance().proxy().setRecordingResolution(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setParkingTimeLapseRecordingFPS(String cmd) {
    UnifiedLink.getInstance().proxy().setParkingTimeLapseRecordingFPS(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setWDRHDRState(String cmd) {
    UnifiedLink.getInstance().proxy().setWDRHDRState(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setTVFormat(String cmd) {
    UnifiedLink.getInstance().proxy().setTVFormat(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setBootSound(String cmd) {
    UnifiedLink.getInstance().proxy().setBootSound(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setKeyTone(String cmd) {
    UnifiedLink.getInstance().proxy().setKeyTone(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setScreenOffDelay(String cmd) {
    UnifiedLink.getInstance().proxy().setScreenOffDelay(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setUSBMode(String cmd) {
    UnifiedLink.getInstance().proxy().setUSBMode(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setParkingTimeLapseRecordingDuration(String cmd) {
    UnifiedLink.getInstance().proxy().setParkingTimeLapseRecordingDuration(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setRecordingAudio(String cmd) {
    UnifiedLink.getInstance().proxy().setRecordingAudio(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setLightFrequency(String cmd) {
    UnifiedLink.getInstance().proxy().setLightFrequency(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setLDCState(String cmd) {
    UnifiedLink.getInstance().proxy().setLDCState(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setScreenBrightness(String cmd) {
    UnifiedLink.getInstance().proxy().setScreenBrightness(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setContinueShot(String cmd) {
    UnifiedLink.getInstance().proxy().setContinueShot(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setArtificialIntelligenceParam(String cmd) {
    UnifiedLink.getInstance().proxy().setArtificialIntelligenceParam(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setSharpness(String cmd) {
    UnifiedLink.getInstance().proxy().setSharpness(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setTimedPhoto(String cmd) {
    UnifiedLink.getInstance().proxy().setTimedPhoto(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setVolume(String cmd) {
    UnifiedLink.getInstance().proxy().setVolume(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setPhotoQuality(String cmd) {
    UnifiedLink.getInstance().proxy().setPhotoQuality(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setPhotoColor(String cmd) {
    UnifiedLink.getInstance().proxy().setPhotoColor(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setWhiteBalance(String cmd) {
    UnifiedLink.getInstance().proxy().setWhiteBalance(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setPhotoResolution(String cmd) {
    UnifiedLink.getInstance().proxy().setPhotoResolution(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setWiFiPassphrase(String wiFiPassphrase) {

    UnifiedLink.getInstance().proxy().setWiFiPassphrase(wiFiPassphrase, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setWiFiSSID(String wiFiSSId) {
    UnifiedLink.getInstance().proxy().setWiFiSSID(wiFiSSId, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void formatMemoryCard(String index) {
    // The string "0" selects internal storage, which is formatted at once through
    // FormatCardCallback. Any other value, for example "1", first asks for the external card
    // state, and ExternalCardCallback formats that index only if a card is present. A null index
    // throws NullPointerException at this comparison.
    if (index.equals(String.valueOf(0))) {
      // 内存格式化
      UnifiedLink.getInstance().proxy().formatMemoryCard(index, new FormatCardCallback(this, false).attachTo(getDisposables()));
    } else {
      // 判断外置存储是否插入外置卡
      UnifiedLink.getInstance().proxy().getExternalCardState(new ExternalCardCallback(this, false, index).attachTo(getDisposables()));
    }
  }

  @Override
  public void setMotionDetectionState(String index) {
    UnifiedLink.getInstance().proxy().setMotionDetectionState(index, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void resetDevice() {
    // The reset reply goes to ResetCallback, which on success rereads the passphrase from the
    // device and tells the view the system was reset.
    UnifiedLink.getInstance().proxy().reset(new ResetCallback(this, true).attachTo(getDisposables()));
  }

  @Override
  public void setParkingGuardParam(String index) {
    UnifiedLink.getInstance().proxy().setParkingGuardParam(index, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void getVersion() {
    // The version is shown on success, and both outcomes go on to getWiFiPassphrase. The
    // passphrase is therefore read whether or not the version request works, and its request
    // starts only after the version reply arrives.
    UnifiedLink.getInstance().proxy().getVersion(new ApiCallbackObserver<String>(false) {
      @Override
      protected void onSuccess(String version) {
        getView().setFirmwareVersion(version);
        getWiFiPassphrase();
      }

      @Override
      protected void onFailure(Throwable error) {
        Logger.t("iZeekerTour").error("getVersion onFail getWiFiPassphrase: %s", error.getMessage());
        getWiFiPassphrase();
      }
    }.attachTo(getDisposables()));
  }

  /**
   * Inner class, so every instance is bound to a MenuPresenter and reads that presenter's view;
   * the other callback classes create it with presenter.super(showLoading). The showLoading flag
   * goes straight to ApiCallbackObserver. Subclasses keep the toast only where their overrides
   * call super, and ExternalCardCallback's success override does not.
   */
  class SettingCallback<T> extends ApiCallbackObserver<T> {

    SettingCallback(boolean showLoading) {
      super(showLoading);
    }

    @Override
    protected void onSuccess(T t) {
      // Replies can arrive after the view has detached, so the toast is skipped when getView
      // returns null.
      if (getView() != null) {
        getView().showToast(R.string.setting_success);
      }
    }

    @Override
    protected void onFailure(Throwable e) {
      if (getView() != null) {
        getView().showToast(R.string.setting_fail);
      }
    }
  }

  @Override
    public void getStorageSpaces() {
      // Read once before the first request, so the decision about index 0 uses the value at call
      // time, not at reply time.
      final boolean hasDiskFreeSpaces = UnifiedLink.getInstance().hasDiskFreeSpacesFunction();
      // Queries storage "1" first, then storage "0" only if the device reports disk free space
      // support. Each result reaches updateStorageSpace with the matching index.
      UnifiedLink.getInstance().proxy().getStorageSpaces("1", new ApiCallbackObserver<StorageSpaces>(false) {
        @Override
        protected void onSuccess(StorageSpaces cardSpaces) {
          // Index 0 is only requested from inside this success handler, so a failed index-1 reply
          // means index 0 is never queried.
          getView().updateStorageSpace(cardSpaces,1);
          Logger.t("iZeekerTour").debug("hasDiskFreeSpacesFunction: %s", hasDiskFreeSpaces);
          if (hasDiskFreeSpaces) {
            UnifiedLink.getInstance().proxy().getStorageSpaces("0", new ApiCallbackObserver<StorageSpaces>(true) {
              @Override
              protected void onSuccess(StorageSpaces cardSpaces) {
                // Both replies go to the same view method, told apart by the second argument.
                getView().updateStorageSpace(cardSpaces,0);
              }

              @Override
              protected void onFailure(Throwable error) {
                // A failed index-0 reply is only logged; the view keeps what it shows for index 0.
                Logger.t("iZeekerTour").error("getCardSpaces onFail: %s", error.getMessage());
              }
            }.attachTo(getDisposables()));
          } else {
            // Without the second request this is the last step of the chain, so the loading view
            // is hidden here.
            ViewStateManager.getInstance().hideLoading();
          }
        }

        @Override
        protected void onFailure(Throwable error) {
          // Hides loading without a toast, so the user sees no message for a failed storage read.
          ViewStateManager.getInstance().hideLoading();
        }
      }.attachTo(getDisposables()));
    }

  @Override
  public void loadWiFiSSID(Context context) {
    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    String ssid = wifiManager.getConnectionInfo().getSSID();
    // When the reported name is empty, the field and the view's shown name both stay as they were.
    if (OptionValueParser.isNotEmpty(ssid)) {
      // getSSID returns a UTF-8 name in double quotes, other names unquoted. Dropping the quotes
      // turns the quoted "Cam01" into Cam01.
      this.ssid = ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
      // The view gets the unquoted name, the same value getSsid returns.
      getView().setSsid(this.ssid);
    }
  }

  @Override
  public void getWiFiPassphrase() {
    UnifiedLink.getInstance().proxy().getWiFiPassphrase(new ApiCallbackObserver<String>(true) {
      @Override
      protected void onSuccess(String wiFiPassphrase) {
        // Stored before the view update, so getPassphrase already returns the new value by the
        // time the view is told.
        passphrase = wiFiPassphrase;
        getView().setWifiPassword(wiFiPassphrase);
      }

      // A failed read is ignored: the field keeps its previous value, which is null if the
      // passphrase was never read, and no toast is shown.
      @Override
      protected void onFailure(Throwable e) {

      }
    }.attachTo(getDisposables()));
  }

  public String getSsid() {
    return ssid;
  }

  public String getPassphrase() {
    return passphrase;
  }

  /**
   * The reply goes to DateTimeCallback, which adds nothing beyond the shared toasts.
   */
  @Override
  public void setDateAndTime(Long localTime, int timeZoneOffset) {
    // 时间设置
    UnifiedLink.getInstance().proxy().setDateAndTime(localTime, new DateTimeCallback(this, true).attachTo(getDisposables()));
  }

  @Override
  public void setPIPState(String cmd) {
    UnifiedLink.getInstance().proxy().setPIPState(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setLoopRecordingParam(String cmd) {
    UnifiedLink.getInstance().proxy().setLoopRecordingParam(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setGSensorSensitivity(String cmd) {
    UnifiedLink.getInstance().proxy().setGSensorSensitivity(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setFlipState(String cmd) {
    UnifiedLink.getInstance().proxy().setFlipState(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setTimeLapseRecordingParam(String cmd) {
    UnifiedLink.getInstance().proxy().setTimeLapseRecordingParam(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setPowerOff(String cmd) {
    UnifiedLink.getInstance().proxy().setPowerOff(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setISO(String cmd) {
    UnifiedLink.getInstance().proxy().setISO(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  @Override
  public void setEV(String cmd) {
    UnifiedLink.getInstance().proxy().setEV(cmd, new SettingCallback<Boolean>(true) {
    }.attachTo(getDisposables()));
  }

  /**
   * Target of observeCommandState; it calls the view without a null check, so a view must be
   * attached whenever the link pushes a list.
   */
  private void showCommandList(List commandList) {
    getView().showCommands(commandList);
  }

  /**
   * Counterpart of observeCommandState: removes the link's observers registered for this owner.
   */
  public void removeCommandObservers(LifecycleOwner owner) {
    UnifiedLink.getInstance().removeObservers(owner);
  }

  public void observeCommandState(LifecycleOwner owner) {
    // Registered against the owner, with a method reference to this presenter; pair it with
    // removeCommandObservers for the same owner.
    UnifiedLink.getInstance().observeCommandState(owner, this::showCommandList);
  }
}
