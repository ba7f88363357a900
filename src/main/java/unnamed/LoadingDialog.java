/*
 * Builds the dialog's content in code: a vertical, centred layout padded 24 dp, holding a 200 dp
 * wide horizontal progress bar above a text line. setProgress moves the bar and rewrites the text
 * together, so the two always agree.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a progress bar and its percentage.
 */
public class LoadingDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView percentView;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dp2px(context, 24);
        layout.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 makes the progress value a percentage, matching the text written beside
        // it.
        progressBar.setMax(100);
        percentView = new TextView(context);
        percentView.setGravity(Gravity.CENTER);
        layout.addView(progressBar, new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 200), LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(percentView);
        setContentView(layout);
        // Starts at 0 so the text reads 0% rather than being blank before the first update.
        setProgress(0);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        percentView.setText(progress + "%");
    }
}
