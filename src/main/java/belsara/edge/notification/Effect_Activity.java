/*
 * Lets the user pick one of three edge effects and set the corner radius and opacity, storing them
 * in the default SharedPreferences under "effect" (0, 1 or 2), "cornerRadius" and "opacity".
 * onCreate loads the ad, looks up the views and sizes them for the screen, then shows the stored
 * choice and wires listeners that write changes back with commit. Init must run before Resize and
 * the listeners, since both use the fields it fills.
 */
package belsara.edge.notification;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class Effect_Activity extends AppCompatActivity {

    LinearLayout linear_galaxy,linear_galaxy1,linear_flashing;
    ImageView check_galaxy,check_galaxy1,check_flashing;
    private SharedPreferences sharedPreferences;
    SeekBar seekbar_opacity,seekbar_radius;
    ImageView back;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar before the layout is inflated.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.effect_activity);
        
        // Looks up its own container, so it does not depend on Init.
        initBannerAd();

        Init();
        Resize();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // All three indicators start off and the switch then turns one on; a stored effect outside
        // 0–2 leaves every indicator off.
        check_galaxy.setImageResource(R.drawable.radio_off);
        check_galaxy1.setImageResource(R.drawable.radio_off);
        check_flashing.setImageResource(R.drawable.radio_off);

        // API 23 added the getColor overload that takes a theme; older versions use the
        // single-argument one. MULTIPLY tints the progress track with the purple colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            seekbar_radius.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPurple, null), PorterDuff.Mode.MULTIPLY);
            seekbar_opacity.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPurple, null), PorterDuff.Mode.MULTIPLY);
        }else {
            seekbar_radius.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPurple), PorterDuff.Mode.MULTIPLY);
            seekbar_opacity.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPurple), PorterDuff.Mode.MULTIPLY);
        }

        switch(sharedPreferences.getInt("effect",0)){
            case 0:
                check_galaxy.setImageResource(R.drawable.radio_on);
                break;

            case 1:
                check_galaxy1.setImageResource(R.drawable.radio_on);
                break;

            case 2:
                check_flashing.setImageResource(R.drawable.radio_on);
                break;
        }

        // Each row writes its index with commit, which saves synchronously, then sets the
        // indicators so exactly one is on.
        linear_galaxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("effect", 0);
                editor.commit();

                check_galaxy.setImageResource(R.drawable.radio_on);
                check_galaxy1.setImageResource(R.drawable.radio_off);
                check_flashing.setImageResource(R.drawable.radio_off);
            }
        });

        linear_galaxy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("effect", 1);
                editor.commit();

                check_galaxy.setImageResource(R.drawable.radio_off);
                check_galaxy1.setImageResource(R.drawable.radio_on);
                check_flashing.setImageResource(R.drawable.radio_off);
            }
        });

        linear_flashing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("effect", 2);
                editor.commit();

                check_galaxy.setImageResource(R.drawable.radio_off);
                check_galaxy1.setImageResource(R.drawable.radio_off);
                check_flashing.setImageResource(R.drawable.radio_on);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Progress is restored before the listener is attached, so this call writes nothing back;
        // the default of 50 applies when no value is stored.
        seekbar_radius.setProgress(sharedPreferences.getInt("cornerRadius",50));
        seekbar_radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Runs on every progress change, including each step of a drag, and commits each
                // one.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("cornerRadius",progress);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Defaults to 255 when nothing is stored. Unlike the radius bar, the value is saved only
        // in onStopTrackingTouch, once a touch drag ends.
        seekbar_opacity.setProgress(sharedPreferences.getInt("opacity",255));
        seekbar_opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("opacity",seekBar.getProgress());
                editor.commit();
            }
        });

    }

    private void Init() {
        linear_galaxy = findViewById(R.id.linear_galaxy);
        linear_flashing = findViewById(R.id.linear_flashing);
        linear_galaxy1 = findViewById(R.id.linear_galaxy1);

        check_galaxy = findViewById(R.id.check_galaxy);
        check_galaxy1 = findViewById(R.id.check_galaxy1);
        check_flashing = findViewById(R.id.check_flashing);

        seekbar_opacity = findViewById(R.id.seekbar_opacity);
        seekbar_radius = findViewById(R.id.seekbar_radius);
        back = findViewById(R.id.back);

    }

    /**
     * Sizes views relative to a 1080 by 1920 reference screen, multiplying before dividing so
     * integer math keeps precision: a 720-pixel-wide screen gives seek bars 720*860/1080 = 573
     * pixels wide.
     */
    private void Resize() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(width*860/1080,LinearLayout.LayoutParams.WRAP_CONTENT);
        seekBarParams.setMargins(0,    //left
                height*30/1920, //top
                0,                  //right
                0);                 //bottom
        seekBarParams.gravity = Gravity.CENTER;
        // Both seek bars share the same LayoutParams instance.
        seekbar_opacity.setLayoutParams(seekBarParams);
        seekbar_radius.setLayoutParams(seekBarParams);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);
        // The thumb side scales the pointer bitmap's width by screen width over 1080, so a
        // 60-pixel pointer becomes 80 pixels on a 1440-wide screen. The bitmap's height is not
        // used, so the thumb is square.
        int thumbSize = bitmap.getWidth()*width/1080;
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true);
        // One scaled bitmap backs two separate drawables.
        seekbar_opacity.setThumb(new BitmapDrawable(getResources(), thumb));
        seekbar_radius.setThumb(new BitmapDrawable(getResources(), thumb));

        // The back button is 60 by 60 reference pixels; its left margin is scaled by screen
        // height, like its top margin.
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(width*60/1080,height*60/1920);
        backParams.setMargins(height*50/1920,    //left
                height*50/1920, //top
                0,                  //right
                0);                 //bottom
        back.setLayoutParams(backParams);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    /**
     * Creates a rectangle ad 250 high from the placement id in string resources and adds it to
     * banner_container before loading it.
     */
    private void initBannerAd(){
        //  设置广告宽高
        adView = new AdView(this, getResources().getString(R.string.facebook_rectangle_id), AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        bannerContainer.addView(adView);
        //  请求广告
        adView.loadAd();
    }
}
