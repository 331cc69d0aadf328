package belsara.jaredrummler.android.colorpicker;

import androidx.annotation.ColorInt;

/**
 * Receives the result of a colour picker dialog, identified by the id the caller gave it.
 */
public interface ColorPickerDialogListener {

    /**
     * Callback when a color has been selected.
     *
     * @param dialogId the caller id
     * @param color    the selected color
     */
    void onColorSelected(int dialogId, @ColorInt int color);

    /**
     * Called when the dialog with this id closes.
     */
    void onDialogDismissed(int dialogId);
}
