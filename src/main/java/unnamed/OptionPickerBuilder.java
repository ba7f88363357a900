/*
 * Collects a picker's context, listener and visible row count, which is 5 unless set, and passes
 * them to OptionPicker's package-private constructor. build is generic, so one builder can yield
 * pickers of any element type, all sharing the same listener.
 */
package unnamed;

import android.content.Context;

/**
 * Builds an OptionPicker: the context it shows in, what a choice calls and how many rows show.
 */
public class OptionPickerBuilder {

    private final Context context;
    private final OptionPicker.OnOptionSelectListener listener;
    private int visibleItemCount = 5;

    public OptionPickerBuilder(Context context, OptionPicker.OnOptionSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionPickerBuilder setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
        return this;
    }

    public <T> OptionPicker<T> build() {
        return new OptionPicker<>(context, listener, visibleItemCount);
    }
}
