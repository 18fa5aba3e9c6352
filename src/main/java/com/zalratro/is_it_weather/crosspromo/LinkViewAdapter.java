/*
 * List adapter for cross-promotion links. Its items are the packages that were missing when it was
 * built, and each row shows the app name and tags its label with the package name under
 * R.string.cross_promo_link_tag.
 */
package com.zalratro.is_it_weather.crosspromo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalratro.is_it_weather.R;

/**
 * Shows one link for each missing family app: its name, with its package as the label's tag.
 */
public class LinkViewAdapter extends ArrayAdapter<String> {
    private final IIWPackageData packageData;
    private final int textViewId;

    public LinkViewAdapter(Context context, int layout, int textViewId, IIWPackageData packageData) {
        // The list is taken once here, so an app installed later stays in it until a new adapter
        // is built.
        super(context, layout, textViewId, packageData.getMissingApps());
        this.packageData = packageData;
        this.textViewId = textViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base view shows the package name; the lines below replace it with the app name.
        View view = super.getView(position, convertView, parent);
        TextView link = (TextView) view.findViewById(textViewId);
        String packageName = getItem(position);
        link.setText(packageData.getAppName(packageName));
        link.setTag(R.string.cross_promo_link_tag, packageName);
        return view;
    }
}
