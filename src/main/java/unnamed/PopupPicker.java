package unnamed;

import android.widget.PopupWindow;

/**
 * A picker shown in a popup window over the menu.
 */
public class PopupPicker extends PopupWindow {
}
