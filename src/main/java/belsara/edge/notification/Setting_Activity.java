/*
 * The settings screen: notification lighting on or off ("enableNotification"), the length of one
 * sweep of the border ("speed", in milliseconds), the border's width ("thickness", in pixels), the
 * first and second colours ("color1", "color2") picked in the colour dialog, and the ways to the
 * app colours and privacy policy screens.
 */
package belsara.edge.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Each control shows its stored value when the screen is created and writes every change back at
 * once with commit(). The "thickness" key written here is the stroke width CustomTextView reads on
 * each draw, and "color1" is the colour Database gives any app or caller without a colour of its
 * own.
 */
public class Setting_Activity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    /**
     * These views are looked up once in onCreate and kept for the listeners that update them.
     */
    ImageView back, notification_enable;
    SeekBar seekbar_speed, seekbar_thickness;
    View view_color1, view_color2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setting_activity);
        // The bind calls below read this field, so it has to be set before they run.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        back = findViewById(R.id.back);
        notification_enable = findViewById(R.id.notification_enable);
        seekbar_speed = findViewById(R.id.seekbar_speed);
        seekbar_thickness = findViewById(R.id.seekbar_thickness);
        view_color1 = findViewById(R.id.view_color1);
        view_color2 = findViewById(R.id.view_color2);

        // Nothing stored means off, so a fresh install shows the off icon.
        notification_enable.setImageResource(sharedPreferences.getBoolean("enableNotification", false) ? R.drawable.on : R.drawable.off);
        findViewById(R.id.linear_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the stored value, not from the icon: stored true gives
                // false, which is then written and shown as the off icon.
                boolean enabled = !sharedPreferences.getBoolean("enableNotification", false);
                sharedPreferences.edit().putBoolean("enableNotification", enabled).commit();
                notification_enable.setImageResource(enabled ? R.drawable.on : R.drawable.off);
            }
        });

        // The defaults are 1000 ms per sweep and 25 px; 25 is also CustomTextView's default width,
        // so bar and border agree when nothing is stored.
        bindSeekBar(seekbar_speed, "speed", 1000);
        bindSeekBar(seekbar_thickness, "thickness", 25);
        // Blue for "color1" matches the fallback Database uses, so the swatch shows the colour
        // unstored apps actually get.
        bindColor(R.id.linear_color1, view_color1, "color1", Color.BLUE);
        bindColor(R.id.linear_color2, view_color2, "color2", Color.BLACK);

        findViewById(R.id.txt_app_colors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ApplictionActivity.class));
            }
        });
        findViewById(R.id.txt_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Policy.class));
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow does exactly what the system back key does.
                onBackPressed();
            }
        });
    }

    /** Shows the stored value on the bar, and stores each new position under the key. */
    private void bindSeekBar(SeekBar seekBar, final String key, int defaultValue) {
        // The stored value is shown before the listener is attached, so showing it does not write
        // it back; a value beyond the bar's maximum is shown clamped by the SeekBar.
        seekBar.setProgress(sharedPreferences.getInt(key, defaultValue));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic changes are stored as well, and a drag
                // commits once for each step it passes.
                sharedPreferences.edit().putInt(key, progress).commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Shows the stored colour in the swatch; a tap on the row picks a new one in the colour dialog. */
    private void bindColor(int rowId, final View swatch, final String key, int defaultColor) {
        // Until a colour is picked, the swatch shows the stored colour, or the given default when
        // none is stored.
        swatch.setBackgroundColor(sharedPreferences.getInt(key, defaultColor));
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs only when a colour is accepted; a cancelled dialog leaves the
                // preference and the swatch untouched.
                Utils.showColorDialog(Setting_Activity.this, new ColorSelected() {
                    @Override
                    public void colorSelected(int color) {
                        // The colour is stored before the swatch changes, so the swatch never
                        // shows a colour that was not saved.
                        sharedPreferences.edit().putInt(key, color).commit();
                        swatch.setBackgroundColor(color);
                    }
                }, null);
            }
        });
    }
}
