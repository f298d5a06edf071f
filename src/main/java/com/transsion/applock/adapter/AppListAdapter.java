/*
 * Feeds a ListView with one row per app, showing its icon, the package name from AppInfo, a lock
 * or unlock icon and a status text. setAppList keeps its own copy of the list. getView reuses row
 * views through a ViewHolder stored in each row's tag.
 */
package com.transsion.applock.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.applock.info.AppInfo;
import com.transsion.applocknprotect.R;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
    /**
     * Null until setAppList gets a non-empty list; while it is null, getCount reports 0.
     */
    private ArrayList<AppInfo> apps;
    private Context context;
    private LayoutInflater inflater;

    class ViewHolder {
        TextView appName;
        ImageView appIcon;
        ImageView lockIcon;
        TextView lockStatus;

        public ViewHolder(TextView appName, ImageView appIcon, ImageView lockIcon, TextView lockStatus) {
            this.appName = appName;
            this.appIcon = appIcon;
            this.lockIcon = lockIcon;
            this.lockStatus = lockStatus;
        }
    }

    public AppListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setAppList(ArrayList<AppInfo> list) {
        // A null or empty list is ignored and the previous contents stay, so this method cannot
        // clear the adapter.
        if (list == null || list.size() == 0) {
            Log.e("dev_app_lock", "getAppListError!!!");
            return;
        }
        // The copy is shallow: later adds or removes on the caller's list do not reach the
        // adapter, but the AppInfo objects are shared.
        this.apps = new ArrayList<>(list);
    }

    public int getCount() {
        if (this.apps == null || this.apps.size() == 0) {
            Log.e("dev_app_lock", "getCount error!!");
        }
        return this.apps == null ? 0 : this.apps.size();
    }

    public Object getItem(int position) {
        return this.apps == null ? null : this.apps.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        if (this.apps == null) {
            return null;
        }
        ViewHolder viewHolder;
        // A recycled view without a tag did not come from this adapter, so a new row is inflated
        // instead of casting its tag.
        if (view == null || view.getTag() == null) {
            // With a null parent, the layout parameters of the row's root element are dropped.
            view = this.inflater.inflate(R.layout.applock_list_view, null);
            TextView appName = (TextView) view.findViewById(R.id.app_text);
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_image);
            ImageView lockIcon = (ImageView) view.findViewById(R.id.app_check);
            TextView lockStatus = (TextView) view.findViewById(R.id.lockstatus);
            viewHolder = new ViewHolder(appName, appIcon, lockIcon, lockStatus);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (this.apps == null || this.apps.size() == 0) {
            Log.e("dev_app_lock", "getView-appList == null || size == 0!!");
            return view;
        }
        AppInfo appInfo = this.apps.get(position);
        viewHolder.appIcon.setImageDrawable(appInfo.getIcon());
        viewHolder.appName.setText(appInfo.getPackageName());
        viewHolder.lockIcon.setImageDrawable(appInfo.getBadge());
        Log.i("AppLock_debug", "isChecked: " + appInfo.isLocked());
        // The lock icon's drawable is replaced here for both states, so the badge set above does
        // not stay on screen.
        if (appInfo.isLocked()) {
            viewHolder.lockIcon.setImageResource(R.drawable.ic_lock);
            viewHolder.lockStatus.setText(R.string.applock_app_lock);
            // The tag records the state shown: 1 for locked, 2 for unlocked.
            viewHolder.lockIcon.setTag(Integer.valueOf(1));
            return view;
        }
        viewHolder.lockIcon.setImageResource(R.drawable.ic_unlock);
        viewHolder.lockStatus.setText(R.string.applock_app_unlock);
        viewHolder.lockIcon.setTag(Integer.valueOf(2));
        return view;
    }
}
