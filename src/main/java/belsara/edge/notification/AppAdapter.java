/*
 * Supplies a list view with one row per installed app, showing its label and icon from the package
 * manager. getView inflates a row only when no recycled view is passed in, fixes the row's height
 * and caches its two child views in a ViewHolder stored as the view's tag. Recycled rows reuse
 * that holder, and setData then refills it for the requested position.
 */
package belsara.edge.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AppAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> excludedApps;
    ArrayList<ApplicationInfo>apps =new ArrayList<>();


    public AppAdapter(ArrayList<ApplicationInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the package name rather than the ApplicationInfo, so callers get a string key
        // for the row.
        return apps.get(position).packageName;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView=LayoutInflater.from(context).inflate(R.layout.list_item_apps,null);
            setView(convertView,holder);
            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder)convertView.getTag();
        }
        try {
            setData(position,holder);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.img_app.setImageDrawable(context.getPackageManager().getDefaultActivityIcon());
        }
        return convertView;
    }
    private void setView(View view,ViewHolder holder) {
        // Converts 60 dp to pixels for the current density, so every row has the same fixed
        // height; at a density of 2.0 that is 120 px.
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

        holder.txt_name = view.findViewById(R.id.txt_title);
        holder.img_app = view.findViewById(R.id.img_app);
    }

    private void setData(int position,ViewHolder holder) throws PackageManager.NameNotFoundException {
        holder.txt_name.setText(apps.get(position).loadLabel(context.getPackageManager()));
        // The label is set before the icon lookup; if the package cannot be found, getView shows
        // the default icon rather than whatever icon a recycled row already held.
        holder.img_app.setImageDrawable(context.getPackageManager().getApplicationIcon(apps.get(position).packageName));
    }
    class ViewHolder {
        ImageView img_app;
        TextView txt_name;

    }
}
