/*
 * Shows a modal color-picker dialog and passes the chosen color to a ColorSelected callback.
 * showColorDialog builds an untitled dialog with a transparent window background, links the picker
 * to a preview panel and to the OK and cancel views, then shows it. The caller's dismiss listener
 * runs however the dialog closes.
 */
package belsara.edge.notification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import belsara.jaredrummler.android.colorpicker.ColorPanelView;
import belsara.jaredrummler.android.colorpicker.ColorPickerView;

public class Utils {

    /**
     * The layout must contain the picker, the preview panel and the linear_ok and linear_cancel
     * views, because their results are used without null checks.
     */
    public static void showColorDialog(final Context context, final ColorSelected colorSelected, DialogInterface.OnDismissListener dismissListener) {


        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.belsara_navigation_bar_dialog_color);
        dialog.setOnDismissListener(dismissListener);


        final ColorPickerView cpv_color_picker_view = dialog.findViewById(R.id.cpv_color_picker_view);
        final ColorPanelView cpv_color_panel_new = dialog.findViewById(R.id.cpv_color_panel_new);


        // With the alpha slider shown, the reported color carries the user's alpha as well as RGB.
        cpv_color_picker_view.setAlphaSliderVisible(true);
        cpv_color_picker_view.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                // Each change replaces the OK listener with one that holds this newColor, so OK
                // always reports the latest picked value.
                dialog.findViewById(R.id.linear_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        colorSelected.colorSelected(newColor);
                        dialog.dismiss();
                    }
                });


                cpv_color_panel_new.setColor(newColor);
            }
        });
        // This listener covers the case where OK is pressed before any change, and it reports the
        // picker's current color.
        dialog.findViewById(R.id.linear_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorSelected.colorSelected(cpv_color_picker_view.getColor());

                dialog.dismiss();
            }
        });
        // Cancel closes the dialog without calling colorSelected, but the dismiss listener still
        // runs.
        dialog.findViewById(R.id.linear_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }
}
