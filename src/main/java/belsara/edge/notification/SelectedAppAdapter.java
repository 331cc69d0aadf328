/*
 * Supplies the list of stored apps: one row per app with its icon, its name and a swatch in the
 * colour it lights in.
 */
package belsara.edge.notification;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectedAppAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<AppDetail> appDetails;

    public SelectedAppAdapter(Activity activity, ArrayList<AppDetail> appDetails) {
        this.activity = activity;
        this.appDetails = appDetails;
    }

    @Override
    public int getCount() {
        return appDetails.size();
    }

    @Override
    public AppDetail getItem(int position) {
        return appDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item_selected_app, parent, false);
        }
        AppDetail appDetail = appDetails.get(position);
        ((TextView) convertView.findViewById(R.id.txt_title)).setText(appDetail.getAppName());
        convertView.findViewById(R.id.view_color).setBackgroundColor(appDetail.getAppColor());
        ImageView icon = convertView.findViewById(R.id.img_app);
        try {
            icon.setImageDrawable(activity.getPackageManager().getApplicationIcon(appDetail.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            // An app removed since it was stored keeps its row, without an icon.
            icon.setImageDrawable(null);
        }
        return convertView;
    }
}
