package com.pelveren.android.corebase.unifiedlink.main;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.corebase.unifiedlink.device.CameraDevice;
import com.pelveren.android.corebase.unifiedlink.entity.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Replacement for the maker's camera link library: the app's link to the Wi-Fi camera. Here the
 * camera is the in-process {@link CameraDevice}. Replies reach the observers on the main thread;
 * failures arrive as UnifiedLinkException. It keeps the command table the camera last answered
 * and tells the command-state observers when a setting changes.
 */
public class UnifiedLink {

    private static UnifiedLink instance;

    private final Context context;

    private final CameraDevice camera;

    private final CommandProxy proxy;

    private boolean connected;

    private Map<String, Command> commands;

    private final Map<LifecycleOwner, List<androidx.lifecycle.Observer<List<Command>>>> commandObservers = new LinkedHashMap<>();

    private UnifiedLink(Context context) {
        this.context = context.getApplicationContext();
        this.camera = new CameraDevice(this.context);
        this.proxy = new CommandProxy(this, camera);
    }

    public static void init(Context context) {
        instance = new UnifiedLink(context);
    }

    public static UnifiedLink getInstance() {
        return instance;
    }

    /** Reaches the camera and loads its command table; completes on success. */
    public void connect(Context context, Observer<Boolean> observer) {
        Observable.fromCallable(() -> {
            camera.connect();
            setCommands(camera.loadCommands());
            connected = true;
            return true;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public void disconnect(Context context) {
        connected = false;
    }

    boolean isConnected() {
        return connected;
    }

    public boolean isFileCopying() {
        return camera.isCopying();
    }

    public CommandProxy proxy() {
        return proxy;
    }

    /** The command table by decimal code; null before the first load. */
    public Map<String, Command> commands() {
        return commands;
    }

    void setCommands(List<Command> list) {
        Map<String, Command> map = new LinkedHashMap<>();
        for (Command command : list) {
            map.put(command.getMappedCmd(), command);
        }
        commands = map;
    }

    /** 0: the camera's command set can be reloaded. */
    public int protocolType() {
        return 0;
    }

    public boolean hasDualMemoryFunction() {
        return camera.isDualMemory();
    }

    public boolean hasDiskChangeFunction() {
        return camera.isDualMemory();
    }

    public boolean hasDiskFreeSpacesFunction() {
        return camera.isDualMemory();
    }

    public boolean hasEMMCFormatStandardFunction() {
        return false;
    }

    public boolean hasPhotoModeFunction() {
        return true;
    }

    public boolean hasOnlineTrackFunction() {
        return true;
    }

    /** Sets a command's local state (the camera changed it itself) and tells the observers. */
    public void resetCommand(int cmd, String value) {
        Command command = commands == null ? null : commands.get(String.valueOf(cmd));
        if (command != null && command.indexOfParam(value) >= 0) {
            command.setActive(command.indexOfParam(value));
            notifyCommandState(Collections.singletonList(command));
        }
    }

    /** The changed commands reach observer while owner is started, until it is destroyed. */
    public void observeCommandState(LifecycleOwner owner, androidx.lifecycle.Observer<List<Command>> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (!commandObservers.containsKey(owner)) {
            commandObservers.put(owner, new ArrayList<>());
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeObservers(source);
                    }
                }
            });
        }
        commandObservers.get(owner).add(observer);
    }

    public void removeObservers(LifecycleOwner owner) {
        commandObservers.remove(owner);
    }

    /** A setter the camera accepted: the local table follows and the observers hear of it. */
    void onCommandSet(int code, String param) {
        Command command = commands == null ? null : commands.get(String.valueOf(code));
        if (command != null && command.getActive() != command.indexOfParam(param)) {
            command.setActive(command.indexOfParam(param));
            notifyCommandState(Collections.singletonList(command));
        }
    }

    private void notifyCommandState(List<Command> changed) {
        for (Map.Entry<LifecycleOwner, List<androidx.lifecycle.Observer<List<Command>>>> entry
                : new ArrayList<>(commandObservers.entrySet())) {
            if (entry.getKey().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                for (androidx.lifecycle.Observer<List<Command>> observer : new ArrayList<>(entry.getValue())) {
                    observer.onChanged(changed);
                }
            }
        }
    }
}
