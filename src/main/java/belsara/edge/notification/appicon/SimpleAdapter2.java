/*
 * Supplies the Exit screen's grid of promoted apps from Java_Grid_Utils.packArr2 as that list stands
 * when the grid draws. Entries look like "package_label": each cell shows a placeholder icon and the
 * label, and a tap opens the package's store page.
 */
package belsara.edge.notification.appicon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import belsara.edge.notification.R;

public class SimpleAdapter2 extends BaseAdapter {
    private final Context context;

    public SimpleAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Java_Grid_Utils.packArr2.size();
    }

    @Override
    public String getItem(int position) {
        return Java_Grid_Utils.packArr2.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_app, parent, false);
        }
        String entry = getItem(position);
        final String packageName = entry.split("_")[0];
        ((TextView) convertView.findViewById(R.id.txt_title)).setText(entry.substring(entry.indexOf('_') + 1));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            }
        });
        return convertView;
    }
}
