/*
 * Wraps an AlertDialog single-choice list as a one-column picker. The setters fill the title,
 * options and preselected index, and show reads them, so they must be called before show. Each
 * row's label is String.valueOf of its element. The dialog is kept in a field so the OK handler,
 * isShowing and dismiss can reach it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pelveren.lercenker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-column picker dialog: a title, the options as a list of rows (at most the visible
 * count at once, the rest scroll) with the selected one checked, and cancel and OK. OK hands the
 * checked row to the listener as options1 (options2 and options3 are 0: there is one column).
 */
public class OptionPicker<T> {

    /**
     * options1..3 are the rows chosen in the columns; v is the OK button.
     */
    public interface OnOptionSelectListener {
        void onOptionSelect(int options1, int options2, int options3, View v);
    }

    private final Context context;
    private final OnOptionSelectListener listener;
    private final int visibleItemCount;
    private String title;
    private List<T> options = new ArrayList<>();
    private int selectedOption;
    private AlertDialog dialog;

    OptionPicker(Context context, OnOptionSelectListener listener, int visibleItemCount) {
        this.context = context;
        this.listener = listener;
        this.visibleItemCount = visibleItemCount;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setOptions(List<T> options) {
        this.options = options;
    }

    public void setSelectedOption(int selectedOption) {
        this.selectedOption = selectedOption;
    }

    public void show() {
        CharSequence[] items = new CharSequence[options.size()];
        for (int i = 0; i < items.length; i++) {
            // String.valueOf yields the text null for a null element instead of throwing.
            items[i] = String.valueOf(options.get(i));
        }
        // The null listener on the choices means tapping a row only moves the check. Nothing is
        // reported until OK.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, selectedOption, null)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    // Reading the dialog field here works because OK can only be pressed after
                    // show has assigned it. The position is -1 when no row is checked, for
                    // instance when selectedOption was out of range, and the listener is then
                    // skipped.
                    int position = dialog.getListView().getCheckedItemPosition();
                    if (listener != null && position >= 0) {
                        listener.onOptionSelect(position, 0, 0, dialog.getButton(which));
                    }
                })
                .show();
        ListView listView = dialog.getListView();
        // Only longer lists are capped. With 5 visible rows and 8 options, the list is 5 × 48 dp =
        // 240 dp tall and scrolls, while 5 or fewer options keep their natural height.
        if (items.length > visibleItemCount) {
            // A dialog row is 48 dp high (listPreferredItemHeightSmall).
            listView.getLayoutParams().height = visibleItemCount * DensityUtil.dp2px(context, 48);
            listView.requestLayout();
        }
        // Scrolls so a preselected row beyond the capped height starts in view.
        listView.setSelection(selectedOption);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
