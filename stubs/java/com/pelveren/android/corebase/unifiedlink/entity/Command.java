package com.pelveren.android.corebase.unifiedlink.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the maker's camera link library: one camera setting, keyed by its decimal code
 * (mappedCmd, e.g. "1004"), with its options and the index of the active one.
 */
public class Command {

    private final String mappedCmd;
    private final List<Option> options;
    private int active;

    public Command(String mappedCmd, List<Option> options, int active) {
        this.mappedCmd = mappedCmd;
        this.options = options;
        this.active = active;
    }

    public String getMappedCmd() {
        return mappedCmd;
    }

    public List<Option> getOptions() {
        return options;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    /** The index of the option sent as param, or -1. */
    public int indexOfParam(String param) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getParam().equals(param)) {
                return i;
            }
        }
        return -1;
    }

    public Command copy() {
        return new Command(mappedCmd, new ArrayList<>(options), active);
    }
}
