/*
 * Shows a list of launchable apps and lets the user mark each one locked or unlocked. Single apps
 * change through a confirm dialog, and all apps change at once through a select-all box. Every
 * resume runs LoadAppsTask, which builds appList off the main thread from launcher activities,
 * reads each lock flag from the app_lock_list preferences under the package name plus _is_locked,
 * and then shows the list. Lock changes are staged in one shared editor and are committed only in
 * onPause. A main-thread handler does two jobs in turn: it applies a select-all change to every
 * entry, and it recomputes the select-all box and the lock service state from appList.
 */
package com.transsion.applock.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.transsion.applock.adapter.AppListAdapter;
import com.transsion.applock.info.AppInfo;
import com.transsion.applock.util.ActivityHelper;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applocknprotect.R;

import transsion.widgetslib.dialog.PromptDialog;
import transsion.widgetslib.widget.dragsortlistview.OsListView;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Keeps appList as the one list shared by the loader task, the handler and the click dialogs; the
 * adapter is handed that list again after each change.
 */
public class AppLockActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * True from scheduleSelectAllCheck until the handler finishes MSG_CHECK_SELECT_ALL. While it
     * is set, setAllLocked ignores box changes, so the handler's own setChecked calls do not lock
     * or unlock every app.
     */
    private boolean selectAllPending = false;
    /**
     * Static weak reference to the most recently created instance, read by refreshLockedApps;
     * being weak, it does not keep a destroyed activity in memory.
     */
    protected static WeakReference<BaseActivity> activityRef;
    private AppListAdapter adapter;
    private CheckBox selectAllBox;
    private OsListView listView;
    /**
     * False for the first resume after onCreate and after request 110 returns RESULT_OK. onResume
     * then skips verifyUnlock once and sets the flag to true, so each later resume asks the helper
     * to verify.
     */
    private boolean needsLockCheck = false;
    private LoadAppsTask loadTask;
    /**
     * Rebuilt by loadAppList on each resume. Each AppInfo stores the label through setPackageName,
     * the activity class through setAppLabel and the package through setClassName, so getClassName
     * below returns the package.
     */
    private ArrayList<AppInfo> appList;
    private ProgressBar progressBar;
    private View secondView;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the field is ready for the AppPrefs writes in the handler
        // and dialogs.
        context=this;
        super.onCreate(savedInstanceState);
        ActivityHelper.initActivity(AppLockActivity.this);
        setContentView(R.layout.applock_layout);
        TextView title=findViewById(R.id.tv_action_title);
        title.setText(R.string.applock_change_lock_apps);
        ImageView backView= findViewById(R.id.last_step);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        activityRef = new WeakReference<>(this);
        selectAllBox = (CheckBox) findViewById(R.id.select_all);
        listView = (OsListView) findViewById(R.id.app_list_view);
        listView.setSpringEnable(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        secondView = findViewById(R.id.secondView);
        prefs = getSharedPreferences("app_lock_list", Context.MODE_PRIVATE);
        // One editor serves the whole activity lifetime; every lock change is put into it, and
        // nothing is stored until saveLockState commits it in onPause.
        prefsEditor = prefs.edit();
        adapter = new AppListAdapter(this);
        selectAllBox.setOnCheckedChangeListener(checkedListener);
        // Taps do nothing until the first load finishes, when updateUi installs itemClickListener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        needsLockCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Up/home finishes with RESULT_OK, the same as the back arrow and the back key; other
        // items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Resources res = getResources();
        // The direction comes from the default locale, not from the view; an RTL locale gets the
        // mirrored divider drawable. This runs on every start.
        if (isRtlLayout()) {
            Drawable divider = res.getDrawable(R.drawable.rtl_line);
            listView.setDivider(divider);
        } else {
            Drawable divider = res.getDrawable(R.drawable.line);
            listView.setDivider(divider);
        }
        listView.setDividerHeight(res.getDimensionPixelSize(R.dimen.applock_line_dp));
    }

    public boolean isRtlLayout() {
        @SuppressWarnings("deprecation")
        int dir = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        if (dir == View.LAYOUT_DIRECTION_RTL) {
            return true;
        }
        return false;
    }

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

    private void setAllLocked(boolean locked) {
        // Skipped while a select-all check is pending, so a programmatic setChecked from the
        // handler never reaches MSG_CHANGE_LOCK. Any unhandled MSG_CHANGE_LOCK is removed first,
        // so rapid toggles leave only the last state: on, off, on queued before the looper runs
        // ends as one message with arg1 1.
        if (!selectAllPending) {
            Message m = new Message();
            m.what = MSG_CHANGE_LOCK;
            handler.removeMessages(MSG_CHANGE_LOCK);
            m.arg1 = locked ? 1 : 0;
            handler.sendMessage(m);
        }
    }

    private SharedPreferences.Editor prefsEditor;
    private Context context;

    private void saveLockState() {
        // commit writes synchronously and stores every put made since the last commit, including
        // those from the handler and the dialogs.
        prefsEditor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // verifyUnlock runs on every resume except the first one and the one right after a
        // successful request 110.
        if (needsLockCheck)
            AppLockHelper.verifyUnlock(this);
        else
            needsLockCheck = true;
        // A new task runs on every resume, so the list and its lock flags are re-read from
        // preferences each time the screen returns.
        loadTask = new LoadAppsTask();
        loadTask.execute(new Integer[]{100});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers onActivityResult before onResume, so clearing the flag here makes the
        // coming resume skip verifyUnlock.
        if (requestCode == 110 && resultCode == RESULT_OK)
            needsLockCheck = false;
    }

    @Override
    protected void onPause() {
        // Committing before super.onPause stores staged lock changes whenever the screen leaves
        // the foreground.
        saveLockState();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so updateUi does not touch the views of a destroyed activity.
        loadTask.cancel(true);
        loadTask = null;
        super.onDestroy();
    }

    /**
     * Sorts by the value from getPackageName, which loadAppList fills with the app label, using
     * the default-locale Collator. For example, camera sorts before Clock by letter, whereas plain
     * code-point order would put the capital C first.
     */
    private Comparator<AppInfo> nameComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            return compareByLabel((AppInfo) o1, (AppInfo) o2);
        }

        public int compareByLabel(AppInfo e1, AppInfo e2) {
            return Collator.getInstance().compare(e1.getPackageName(), e2.getPackageName());
        }
    };

    /**
     * Runs on the background thread of LoadAppsTask. It takes every launcher activity and drops
     * this app's own package, home-screen packages and disabled activities. It keeps one entry per
     * package, taking each entry's lock flag, badge and tag from preferences.
     */
    private void loadAppList() {
        appList = new ArrayList<AppInfo>();
        PackageManager pkgMng = this.getPackageManager();
        Intent filter = new Intent(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pkgMng.queryIntentActivities(filter, 0);
        ArrayList<String> homePackages = getHomePackages();
        if (appList == null) return;
        appList.clear();
        String ownPackageName = getPackageName();
        for (ResolveInfo app : apps) {
            String appPkgName = app.activityInfo.packageName;
            if (TextUtils.equals(ownPackageName, appPkgName)) {
                continue;
            }
            boolean isFilter = false;
            for (int i = 0; i < homePackages.size(); i++) {
                if (appPkgName.equals(homePackages.get(i))) {
                    isFilter = true;
                    break;
                }
            }
            if (isFilter) {
                continue;
            }
            // The downloads UI is keyed and launched under the documentsui package, so its lock
            // flag and component use that name, while the class name still comes from the resolved
            // activity.
            if (appPkgName.equals("com.android.providers.downloads.ui")) {
                appPkgName = "com.android.documentsui";
            }

            String appClsName = app.activityInfo.name;

            // Skip disabled activities
            if (!app.activityInfo.enabled) {
                continue;
            }

            ApplicationInfo info = app.activityInfo.applicationInfo;
            String appBaseName = info.loadLabel(pkgMng).toString();
            Drawable appIcon = info.loadIcon(pkgMng);

            AppInfo a = new AppInfo();
            a.setIcon(appIcon);
            a.setPackageName(appBaseName);
            a.setAppLabel(appClsName);
            a.setClassName(appPkgName);
            // A missing key reads as false, so an app with no stored flag starts unlocked.
            boolean isLocked = prefs.getBoolean(appPkgName + "_is_locked", false);
            a.setLocked(isLocked);
            if (isLocked) {
                a.setBadge(getDrawable(R.drawable.ic_lock));
                a.setTag(getText(R.string.applock_app_lock).toString());
            } else {
                a.setBadge(getDrawable(R.drawable.ic_unlock));
                a.setTag(getText(R.string.applock_app_unlock).toString());
            }
            // The launch target pairs the package, possibly rewritten above, with the resolved
            // activity class.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(appPkgName, appClsName));
            a.setLaunchIntent(intent);
            // Checked after the entry is built; isListed may also remove an earlier camera
            // launcher entry so that this one replaces it.
            if (isListed(appPkgName)) continue;
            appList.add(a);
        }
        // Collections.sort is stable, so sorting by name and then locked-first keeps each group in
        // name order. For example, B unlocked, A locked and C locked become A, C, B.
        Collections.sort(appList, nameComparator);
        Collections.sort(appList, lockedFirstComparator);
    }

    /**
     * Packages with a home-category activity are left out of the lock list, except Settings, which
     * stays lockable even if it offers a home activity.
     */
    private ArrayList<String> getHomePackages() {
        ArrayList<String> homePackageNames = new ArrayList<String>();
        Intent filter = new Intent(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = getPackageManager();
        for (ResolveInfo app : pm.queryIntentActivities(filter, 0)) {
            if (!app.activityInfo.packageName.equals("com.android.settings")) {
                String pkgName = app.activityInfo.packageName;
                homePackageNames.add(pkgName);
            }
        }
        return homePackageNames;
    }

    /**
     * Looks for an entry whose stored package (getClassName) matches and returns true to skip a
     * duplicate, so the first launcher activity of a package wins. An earlier
     * com.android.camera.CameraLauncher entry is instead removed and false is returned, so the new
     * activity takes its place. The removal is followed at once by a return, so the iterator is
     * not used again.
     */
    private boolean isListed(String packageName) {
        if (appList == null || appList.size() == 0) return false;
        Iterator<AppInfo> iter = appList.iterator();
        while (iter.hasNext()) {
            AppInfo listed = iter.next();
            if (listed.getClassName().equals(packageName)) {
                // A listed camera launcher entry gives way to the new entry of the same package
                if (listed.getAppLabel().equals("com.android.camera.CameraLauncher")) {
                    appList.remove(listed);
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * doInBackground builds the list off the main thread, and onPostExecute hands the result to
     * updateUi on the main thread.
     */
    private class LoadAppsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return checkAllLocked((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            updateUi((Boolean) result);
        }

        /**
         * Returns true only if every entry is locked; an empty list also gives true, because the
         * loop never runs.
         */
        protected Boolean checkAllLocked(Integer... cycleTime) {
            boolean selectAll = true;
            loadAppList();
            Log.i("zhuwei_app_lock", "doInBackground--mListAppInfo.size-->" + appList.size());
            for (AppInfo appInfo : appList) {
                if (!appInfo.isLocked()) {
                    selectAll = false;
                    break;
                }
            }
            return selectAll;
        }

        @Override
        protected void onPreExecute() {
            // Hides the list and disables select-all during loading, so the box cannot post
            // MSG_CHANGE_LOCK against a list that is being rebuilt.
            progressBar.setVisibility(View.VISIBLE);
            secondView.setVisibility(View.INVISIBLE);
            selectAllBox.setEnabled(false);
            super.onPreExecute();
        }

        /**
         * Runs on the main thread. scheduleSelectAllCheck sets selectAllPending before the adapter
         * is filled, and the handler later sets the box and the lock service from the new list.
         */
        protected void updateUi(Boolean result) {
            progressBar.setVisibility(View.GONE);
            secondView.setVisibility(View.VISIBLE);
            selectAllBox.setEnabled(true);
            scheduleSelectAllCheck();
            adapter.setAppList(appList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setAllLocked(isChecked);
    }

    /**
     * MSG_CHANGE_LOCK carries the target state in arg1, 1 to lock and 0 to unlock;
     * MSG_CHECK_SELECT_ALL has no payload.
     */
    private static final int MSG_CHANGE_LOCK = 1;
    private static final int MSG_CHECK_SELECT_ALL = 2;
    /**
     * Returns -1 when only the first entry is locked, 1 when only the second is, and 0 otherwise,
     * so the stable sort keeps entries with the same state in name order.
     */
    private Comparator<AppInfo> lockedFirstComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            return compareLockedFirst((AppInfo) o1, (AppInfo) o2);
        }

        public int compareLockedFirst(AppInfo e1, AppInfo e2) {
            return (e1.isLocked() && !e2.isLocked()) ? -1 :
                    ((!e1.isLocked() && e2.isLocked()) ? 1 : 0);
        }
    };
    /**
     * A Handler built without a Looper binds to the creating thread's looper, here the main
     * thread, so both message kinds run in order with clicks and lifecycle calls.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Counts locked entries. All locked checks the box and turns the lock service on; none
            // locked turns it off and leaves the box as it is; a mix turns it on and unchecks the
            // box. With an empty list both counts are 0, so the all-locked branch runs, checking
            // the box and enabling the service.
            if (msg.what == MSG_CHECK_SELECT_ALL) {
                Log.d("zhuwei_app_lock", "MSG_CHECK_SELECT_ALL");
                int lockedCount = 0;
                for (int i = 0; i < appList.size(); i++) {
                    if (appList.get(i).isLocked()) {
                        lockedCount++;
                    }
                }
                if (lockedCount == appList.size()) {
                    if (selectAllBox != null && selectAllBox.getVisibility() == View.VISIBLE) {
                        selectAllBox.setChecked(true);
                    }
                    AppLockHelper.toggleAppLockService(true, AppLockActivity.this);
                } else if (lockedCount == 0) {
                    AppLockHelper.toggleAppLockService(false, AppLockActivity.this);
                } else {
                    AppLockHelper.toggleAppLockService(true, AppLockActivity.this);
                    if (selectAllBox != null && selectAllBox.getVisibility() == View.VISIBLE) {
                        selectAllBox.setChecked(false);
                    }
                }
                // Cleared only after any setChecked above, so the listener fired by setChecked
                // still sees the flag set and does nothing.
                selectAllPending = false;
            } else if (msg.what == MSG_CHANGE_LOCK) {
                // Applies one state to every entry and stages its key in the editor; the write
                // happens at the next onPause commit.
                boolean locked = (msg.arg1 != 0);
                for (int index = 0; index < appList.size(); index++) {
                    AppInfo info = appList.get(index);
                    info.setLocked(locked);
                    appList.set(index, info);
                    prefsEditor.putBoolean(info.getClassName() + "_is_locked", locked);
                    // The gallery package also gets photo_unlock_flag in AppPrefs, stored as lock
                    // or unlock.
                    if (info.getClassName().equals("com.android.gallery3d")) {
                        AppPrefs.putString(context, "photo_unlock_flag", locked ? "lock" : "unlock");
                    }
                    // An entry whose stored package is com.mediatek.StkSelection also stages the
                    // three com.android.stk keys with the same state.
                    if ("com.mediatek.StkSelection".equalsIgnoreCase(info.getClassName())) {
                        prefsEditor.putBoolean("com.android.stk_is_locked", locked);
                        prefsEditor.putBoolean("com.android.stk1_is_locked", locked);
                        prefsEditor.putBoolean("com.android.stk2_is_locked", locked);
                    }
                }
                // Here the service state follows the chosen state directly, without a recount.
                AppLockHelper.toggleAppLockService(locked, AppLockActivity.this);
                adapter.setAppList(appList);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Drops any queued check and posts a new one. selectAllPending is set first, so setAllLocked
     * ignores box changes from now until the check has run.
     */
    private void scheduleSelectAllCheck() {
        handler.removeMessages(MSG_CHECK_SELECT_ALL);
        selectAllPending = true;
        handler.sendEmptyMessage(MSG_CHECK_SELECT_ALL);
    }

    /**
     * Installed on the select-all box in onCreate; both user taps and the handler's setChecked
     * arrive here.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setAllLocked(isChecked);
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(final AdapterView<?> parent, View v, final int position, long id) {
            Log.i("AppLock_smy", "position: " + position);
            if (appList == null || appList.size() == 0) {
                Log.e("zhuwei_app_lock", "onCheckBoxClick error mListAppInfo is null");
                return;
            }

            // The entry comes from the adapter at the tapped position; the dialog message is its
            // label, stored through setPackageName, followed by a string resource.
            final AppInfo info = (AppInfo) adapter.getItem(position);
            final boolean locked = info.isLocked();
            // Unlocked entries get a lock prompt and locked ones an unlock prompt; cancel only
            // dismisses, leaving the entry and preferences unchanged.
            if (!locked) {
                StringBuilder message = new StringBuilder(info.getPackageName() + " ");
                PromptDialog.Builder appLockBuilder = new PromptDialog.Builder(AppLockActivity.this);
                String text = getText(R.string.applock_appscope_open).toString();
                appLockBuilder.setTitle(R.string.applock_reminder_title)
                        .setMessage(message.append(text))
                        .setPositiveButton(R.string.applock_app_lock, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the entry at position again when the button is pressed,
                                // then marks it locked with the lock badge and tag. It stages the
                                // entry's key, plus the gallery and sim toolkit extras, as
                                // MSG_CHANGE_LOCK does.
                                AppInfo app = (AppInfo) adapter.getItem(position);
                                app.setLocked(true);
                                if (AppLockActivity.this != null) {
                                    app.setBadge(AppLockActivity.this.getResources().getDrawable(R.drawable.ic_lock, getTheme()));
                                }
                                app.setTag(getText(R.string.applock_app_lock).toString());
                                prefsEditor.putBoolean(info.getClassName() + "_is_locked", true);
                                if (info.getClassName().equals("com.android.gallery3d")) {
                                    AppPrefs.putString(context, "photo_unlock_flag", "lock");
                                }
                                if ("com.mediatek.StkSelection".equalsIgnoreCase(info.getClassName())) {    //sim toolkit
                                    Log.i("zhuwei_app_lock", "AppLockActivity oncheckedBoxChange pkg:" + info.getClassName() + "_is_locked," + locked);
                                    prefsEditor.putBoolean("com.android.stk" + "_is_locked", true);
                                    prefsEditor.putBoolean("com.android.stk1" + "_is_locked", true);
                                    prefsEditor.putBoolean("com.android.stk2" + "_is_locked", true);
                                }
                                if ("com.android.providers.downloads.ui".equalsIgnoreCase(info.getClassName())) {
                                    prefsEditor.putBoolean("com.android.documentsui" + "_is_locked", true);
                                }
                                appList.set(position, info);
                                // Rechecks the select-all box and the service state, since one
                                // change can complete or break an all-locked list.
                                scheduleSelectAllCheck();
                                adapter.setAppList(appList);
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                appLockBuilder.setNegativeButton(R.string.applock_lockpassword_cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                appLockBuilder.create().show();
            } else {
                StringBuilder message = new StringBuilder(info.getPackageName() + " ");
                PromptDialog.Builder appUnlockBuilder = new PromptDialog.Builder(AppLockActivity.this);
                String text = getText(R.string.applock_appscope_close).toString();
                appUnlockBuilder.setTitle(R.string.applock_reminder_title)
                        .setMessage(message.append(text))
                        .setPositiveButton(R.string.applock_app_unlock, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("zhuwei_app_lock", "unlock onclick111");
                        // Mirrors the lock path with false and uses the unlock badge and tag.
                        AppInfo app = (AppInfo) adapter.getItem(position);
                        app.setLocked(false);
                        app.setBadge(getDrawable(R.drawable.ic_unlock));
                        app.setTag(getText(R.string.applock_app_unlock).toString());
                        prefsEditor.putBoolean(info.getClassName() + "_is_locked", false);
                        if (info.getClassName().equals("com.android.gallery3d")) {
                            AppPrefs.putString(context, "photo_unlock_flag", "unlock");
                        }
                        if ("com.mediatek.StkSelection".equalsIgnoreCase(info.getClassName())) {
                            Log.i("zhuwei_app_lock", "AppLockActivity oncheckedBoxChange pkg:" + info.getClassName() + "_is_locked," + locked);
                            prefsEditor.putBoolean("com.android.stk" + "_is_locked", false);
                            prefsEditor.putBoolean("com.android.stk1" + "_is_locked", false);
                            prefsEditor.putBoolean("com.android.stk2" + "_is_locked", false);
                        }
                        if ("com.android.providers.downloads.ui".equalsIgnoreCase(info.getClassName())) {
                            prefsEditor.putBoolean("com.android.documentsui" + "_is_locked", false);
                        }
                        appList.set(position, info);
                        scheduleSelectAllCheck();
                        adapter.setAppList(appList);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                appUnlockBuilder.setNegativeButton(R.string.applock_lockpassword_cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                appUnlockBuilder.create().show();
            }
        }
    };

    /**
     * Passes the static weak reference to AppLockHelper.finishActivity; activityRef stays null
     * until an instance has run onCreate.
     */
    public static void refreshLockedApps() {
        AppLockHelper.finishActivity(activityRef);
    }
}
