/*
 * Shows the launchable apps and lets the user lock or unlock each one, or all at once. Each choice
 * is stored as a "<package>_is_locked" flag in the "app_lock_list" preferences, and the lock
 * service is switched through AppLockHelper. When the global flag is not "lock_on" or usage access
 * is missing, an off view with an open button replaces the list; that button, or the return from
 * the usage-access screen (request 555), turns the flag on. The list is built on a background
 * AsyncTask after request 110 or 3 returns RESULT_OK, then sorted with locked apps first. Row and
 * select-all changes pass through a Handler so the select-all box and the service follow the list
 * without re-triggering each other, and queued preference edits are committed in onPause.
 */
package com.transsion.applock.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.applock.adapter.AppListAdapter;
import com.transsion.applock.info.AppInfo;
import com.transsion.applock.util.ActivityHelper;
import com.transsion.applock.util.AnalyticsHelper;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.IconCache;
import com.transsion.applock.util.UsageAccessUtils;
import com.transsion.applocknprotect.R;
import transsion.widgetslib.dialog.PromptDialog;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GPMainActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
  private static final String TAG = "APPLOCK_GPMainActivity";
  /**
   * Static weak reference to the latest created instance, passed to
   * AppLockHelper.finishActivityRef by refreshActivity; being weak, it does not keep a destroyed
   * screen reachable.
   */
  protected static WeakReference<Activity> activityRef;
  private ArrayList<AppInfo> appInfos;
  private AppListAdapter adapter;
  private CheckBox selectAllBox;
  private ProgressBar progressBar;
  private View secondView;
  private ListView listView;
  private Context context;
  private SharedPreferences prefs;
  /**
   * Single editor shared by every lock change; its puts are stored only when commitPrefs runs from
   * onPause.
   */
  private SharedPreferences.Editor prefsEditor;
  private RelativeLayout offView;
  private LinearLayout listLayout;
  private ImageView settingIcon;
  private Button openButton;
  private PromptDialog permissionDialog;
  /**
   * Cached result of isLockEnabled, refreshed in onStart through updateLockViews and by
   * saveLockState; onResume reads it.
   */
  private boolean lockEnabled;
  /**
   * When true, onResume schedules AppLockHelper.verifyUnlock. A RESULT_OK return from request 110
   * or 3 clears it, and so does resetPermissionState, so the next onResume skips the check once
   * and sets it again.
   */
  private boolean needsRecheck;
  private LoadAppsTask loadTask;
  /**
   * True while a select-all sync (message 2) is queued; sendLockMessage drops lock-all requests in
   * that window, so the handler setting the box itself does not fire a lock-all back.
   */
  private boolean selectAllPending;
  /**
   * Whether the one-time confirmation for the first lock and the first unlock is still due; both
   * default to true and are saved as false once shown.
   */
  private boolean showLockDialog;
  private boolean showUnlockDialog;

  public GPMainActivity() {
    this.selectAllPending = false;
    this.needsRecheck = false;
    // Orders by label with the default-locale Collator, so case and accents follow locale rules
    // instead of raw char codes.
    this.nameComparator = new Comparator() {
      @Override
      public int compare(Object first, Object second) {
        return this.compareByName((AppInfo) first, (AppInfo) second);
      }

      public int compareByName(AppInfo obj1, AppInfo obj2) {
        return Collator.getInstance().compare(obj1.getAppLabel(), obj2.getAppLabel());
      }
    };
    // Puts locked entries before unlocked ones and treats two entries with the same state as
    // equal; with a stable sort this keeps the earlier name order inside each group.
    this.lockComparator = new Comparator() {
      @Override
      public int compare(Object first, Object second) {
        return this.compareByLock((AppInfo) first, (AppInfo) second);
      }

      public int compareByLock(AppInfo obj1, AppInfo obj2) {
        return obj1.isLocked() && !obj2.isLocked() ? -1 : (!obj1.isLocked() && obj2.isLocked() ? 1 : 0);
      }
    };
  }

  /**
   * Toggles one row: it updates the entry's flag, badge and tag, queues the preference write, then
   * queues a select-all sync and redraws. The adapter position is written back to the same index
   * of appInfos, so both are expected to share one order.
   */
  private void setAppLocked(int position, boolean isLocked) {
    AppInfo appInfo = (AppInfo) adapter.getItem(position);
    appInfo.setLocked(isLocked);
    appInfo.setBadge(this.getResources().getDrawable(isLocked ? R.drawable.ic_lock : R.drawable.ic_unlock, getTheme()));
    appInfo.setTag(getString(isLocked ? R.string.applock_app_lock : R.string.applock_app_unlock));
    // The key is the package name plus "_is_locked", e.g. "com.example.app_is_locked"; loadAppList
    // reads the same key.
    prefsEditor.putBoolean(appInfo.getPackageName() + "_is_locked", isLocked);
    // For the gallery package the state is also kept as a "lock" or "unlock" string in AppPrefs,
    // besides the boolean flag.
    if (appInfo.getPackageName().equals("com.android.gallery3d")) {
      AppPrefs.putString(context, "photo_unlock_flag", isLocked ? "lock" : "unlock");
    }
    // This package also writes flags for the three stk package names, so they take its state.
    if ("com.mediatek.StkSelection".equalsIgnoreCase(appInfo.getPackageName())) {
      prefsEditor.putBoolean("com.android.stk_is_locked", isLocked);
      prefsEditor.putBoolean("com.android.stk1_is_locked", isLocked);
      prefsEditor.putBoolean("com.android.stk2_is_locked", isLocked);
    }
    // This package also writes the documentsui flag.
    if ("com.android.providers.downloads.ui".equalsIgnoreCase(appInfo.getPackageName())) {
      prefsEditor.putBoolean("com.android.documentsui_is_locked", isLocked);
    }

    appInfos.set(position, appInfo);
    // The sync is queued instead of run inline, so the box and the service are updated after this
    // change is in the list.
    sendSelectAllCheck();
    adapter.setAppList(appInfos);
    adapter.notifyDataSetChanged();
    if (isLocked) {
      AnalyticsHelper.logEvent("AppEncryptionLockClick", "MainScreen", appInfo.getPackageName());
    } else {
      AnalyticsHelper.logEvent("AppEncryptionUnlockClick", "MainScreen", appInfo.getPackageName());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityHelper.initActivity(this);
    setContentView(R.layout.applock_activity_gp_applist);
    context = this;
    TextView tv_action_title = (TextView) findViewById(R.id.tv_action_title);
    tv_action_title.setText(R.string.applock_app_name);
    ImageView back = (ImageView) findViewById(R.id.last_step);
    Intent intent = getIntent();
    // Without the "from_phonemaster" extra the back arrow is hidden, and the title gets fresh
    // params with a start margin and vertical centering.
    boolean isFromPhoneMaster = intent.getBooleanExtra("from_phonemaster", false);
    if (!isFromPhoneMaster) {
      back.setVisibility(View.GONE);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      params.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.applock_activity_horizontal_margin));
      params.addRule(RelativeLayout.CENTER_VERTICAL);
      tv_action_title.setLayoutParams(params);
    }
    settingIcon = (ImageView) findViewById(R.id.icon_setting);
    settingIcon.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Request code 110 is handled in onActivityResult, where a RESULT_OK return loads the
        // list.
        GPMainActivity.this.startActivityForResult(new Intent(GPMainActivity.this, GPSettingsActivity.class), 110);
        AnalyticsHelper.logEvent("AppEncryptionSettingClick", "MainScreen", null);
      }
    });
    back.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        GPMainActivity.this.setResult(RESULT_OK);
        GPMainActivity.this.finish();
      }
    });
    activityRef = new WeakReference<>(this);
    selectAllBox = (CheckBox) findViewById(R.id.select_all);
    listView = (ListView) findViewById(R.id.app_list_view);
    listLayout = (LinearLayout) findViewById(R.id.ll_listview);
    offView = (RelativeLayout) findViewById(R.id.relative_applock_offview);
    openButton = (Button) findViewById(R.id.open_applock);
    openButton.setOnClickListener(this);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    secondView = findViewById(R.id.secondView);
    prefs = getSharedPreferences("app_lock_list", Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();
    // The shared adapter writes getPackageName(); this screen keeps the package there, so its rows
    // show the label instead.
    adapter = new AppListAdapter(this) {
      @Override
      public View getView(int position, View view, ViewGroup viewGroup) {
        View row = super.getView(position, view, viewGroup);
        ((TextView) row.findViewById(R.id.app_text)).setText(((AppInfo) getItem(position)).getAppLabel());
        return row;
      }
    };
    selectAllBox.setOnCheckedChangeListener(selectAllListener);
    // Set so that the first onResume with the lock on runs the unlock check.
    needsRecheck = true;

    showLockDialog = prefs.getBoolean("showlockdialog", true);
    showUnlockDialog = prefs.getBoolean("showunlockdialog", true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    // The home item leaves with RESULT_OK, the same as the back arrow and the back key.
    if (item.getItemId() == android.R.id.home) {
      setResult(RESULT_OK);
      finish();
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.d(TAG, "onStart: initEvent()");
    // Runs on every start, so coming back from the settings or usage-access screens re-evaluates
    // whether the list or the off view is shown.
    updateLockViews();
  }

  /**
   * Computes lockEnabled and switches between the list and the off view; the settings icon shows
   * only while the lock is on. The divider drawable is chosen by layout direction and is set only
   * when the list is shown.
   */
  private void updateLockViews() {
    lockEnabled = isLockEnabled();
    settingIcon.setVisibility(lockEnabled ? View.VISIBLE : View.GONE);
    boolean isOffView = !lockEnabled;
    showOpenButtonView(isOffView);
    if (lockEnabled) {
      Resources resources = getResources();
      Drawable divider = null;
      if (isRtlLayout()) {
        divider = resources.getDrawable(R.drawable.rtl_line);
        listView.setDivider(divider);
      } else {
        divider = resources.getDrawable(R.drawable.line);
        listView.setDivider(divider);
      }
      listView.setDividerHeight(resources.getDimensionPixelSize(R.dimen.applock_line_dp));
    }
  }

  private void showOpenButtonView(boolean isShow) {
    Log.d(TAG, "showOpenButtonView: " + isShow);
    offView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    listLayout.setVisibility(!isShow ? View.VISIBLE : View.GONE);
    if (isShow) {
      AnalyticsHelper.logEvent("BlankScreen", "MainScreen", null);
    }
  }

  private boolean isLockEnabled() {
    // Both the "rlk_app_lock" preference equal to "lock_on" and usage access are needed; a missing
    // preference becomes "" so the comparison gives false instead of throwing.
    String lockState = AppPrefs.getStringWithDefault(this, "rlk_app_lock", null);
    if (lockState == null) {
      lockState = "";
    }
    return (lockState.equals("lock_on")) && UsageAccessUtils.hasUsageAccess(this);
  }

  public boolean isRtlLayout() {
    boolean isRtlLayout = false;
    if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
      isRtlLayout = true;
    }
    return isRtlLayout;
  }

  @Override
  public void onBackPressed() {
    // The result is set before super, which finishes the activity.
    setResult(RESULT_OK);
    super.onBackPressed();
  }

  private void commitPrefs() {
    // commit() writes synchronously and flushes every put queued on prefsEditor since the last
    // commit.
    prefsEditor.commit();
  }

  // what 2: sync the select-all box with the list; what 1: lock (arg1 != 0) or unlock all apps
  private Handler handler = new Handler() {
    public void handleMessage(Message message) {
      int locked;
      // Counts the locked entries. All locked checks the box and calls toggleAppLockService with
      // true; none calls it with false; a mix calls it with true and unchecks the box. With an
      // empty list both counts are 0, so the first branch runs. The box is changed only while it
      // is visible.
      if (message.what == 2) {
        Log.d("zhuwei_app_lock", "MSG_CHECK_SELECT_ALL");
        locked = 0;

        for (int index = 0; index < appInfos.size(); index++) {
          if (appInfos.get(index).isLocked()) {
            locked++;
          }

        }

        if (locked == appInfos.size()) {
          if (selectAllBox != null && selectAllBox.getVisibility() == View.VISIBLE) {
            // setChecked fires selectAllListener here, but selectAllPending is still true, so
            // sendLockMessage ignores it.
            selectAllBox.setChecked(true);
          }

          AppLockHelper.toggleAppLockService(true, GPMainActivity.this);
        } else if (locked == 0) {
          AppLockHelper.toggleAppLockService(false, GPMainActivity.this);
        } else {
          AppLockHelper.toggleAppLockService(true, GPMainActivity.this);
          if (selectAllBox != null && selectAllBox.getVisibility() == View.VISIBLE) {
            selectAllBox.setChecked(false);
          }

        }

        // Cleared only after the box is set, so later user taps reach sendLockMessage again.
        selectAllPending = false;
      } else if (message.what == 1) {
        boolean lock;
        if (message.arg1 != 0) {
          lock = true;
        } else {
          lock = false;
        }

        for (locked = 0; locked < appInfos.size(); ++locked) {
          AppInfo appInfo = appInfos.get(locked);
          appInfo.setLocked(lock);
          appInfos.set(locked, appInfo);
          // Same key scheme as setAppLocked; the writes wait for the commit in onPause.
          prefsEditor.putBoolean(appInfo.getPackageName() + "_is_locked", lock);
          if (appInfo.getPackageName().equals("com.android.gallery3d")) {
            AppPrefs.putString(context, "photo_unlock_flag", lock ? "lock" : "unlock");
          }
          if ("com.mediatek.StkSelection".equalsIgnoreCase(appInfo.getPackageName())) {
            prefsEditor.putBoolean("com.android.stk_is_locked", lock);
            prefsEditor.putBoolean("com.android.stk1_is_locked", lock);
            prefsEditor.putBoolean("com.android.stk2_is_locked", lock);
          }
        }

        AppLockHelper.toggleAppLockService(lock, GPMainActivity.this);
        adapter.setAppList(appInfos);
        adapter.notifyDataSetChanged();
      }

    }
  };
  CompoundButton.OnCheckedChangeListener selectAllListener = new OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      sendLockMessage(isChecked);
    }
  };

  private void sendLockMessage(boolean isLock) {
    // Dropped while a select-all sync is pending. Removing queued message 1 first makes quick
    // toggles collapse: checking then unchecking before the handler runs leaves only the
    // unlock-all.
    if (!selectAllPending) {
      Message message = new Message();
      message.what = 1;
      handler.removeMessages(1);
      message.arg1 = isLock ? 1 : 0;
      handler.sendMessage(message);
    }
  }

  private void sendSelectAllCheck() {
    // Removing queued checks keeps at most one sync in the queue; the flag is set before sending
    // so lock-all requests arriving meanwhile are ignored.
    handler.removeMessages(2);
    selectAllPending = true;
    handler.sendEmptyMessage(2);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Acts only while the lock is on, as refreshed by onStart. The 50 ms delay is posted on the
    // handler, so onDestroy's removeCallbacksAndMessages drops it if the screen closes first.
    if (lockEnabled) {
      if (needsRecheck) {
        handler.postDelayed(new Runnable() {
          public void run() {
            AppLockHelper.verifyUnlock(GPMainActivity.this);
          }
        }, 50L);
      } else {
        // Runs once after needsRecheck was cleared: it sets the flag again and logs the screen
        // view instead of verifying.
        needsRecheck = true;
        AnalyticsHelper.logEvent("AppEncryptionScreeen", "MainScreen", null);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG, "onActivityResult: requestCode = " + requestCode);
    // 110 is the request code used for the settings screen. A successful
    // return reloads the list in the background; this is the only place the list is loaded. 116
    // closes this screen.
    if (requestCode == 110 || requestCode == 3) {
      if (resultCode == RESULT_OK) {
        // onActivityResult runs before onResume, so clearing the flag here makes the following
        // onResume skip verifyUnlock.
        needsRecheck = false;
        loadTask = new LoadAppsTask();
        loadTask.execute(100);
      } else if (resultCode == 116) {
        Log.d(TAG, "onActivityResult: finish");
        finish();
      }
    } else if (requestCode == 555) {
      if (!UsageAccessUtils.hasUsageAccess(this)) {
        showPermissionDialog();
        AppPrefs.putString(this, "rlk_app_lock", "lock_off");
      } else {
        resetPermissionState();
        saveLockState(true);
      }
    }

  }

  @Override
  protected void onPause() {
    // Committing here stores queued lock flags each time the screen leaves the foreground.
    commitPrefs();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // cancel(true) asks the background load to stop and keeps onPostExecute from running; clearing
    // the handler drops queued syncs, lock-all messages and delayed runnables so none touch a
    // destroyed screen.
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    super.onDestroy();
    if (this.handler != null) {
      this.handler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Loads the list off the main thread; onPreExecute and onPostExecute run on the main thread
   * around that load.
   */
  private class LoadAppsTask extends AsyncTask<Integer, Void, Boolean> {
    private LoadAppsTask() {
    }

    /**
     * Builds the list, then folds each entry's flag into allLocked, so an empty list gives true.
     * onLoadFinished only passes this value on to super.
     */
    protected Boolean loadInBackground(Integer... params) {
      GPMainActivity.this.loadAppList();
      Log.i("zhuwei_app_lock", "doInBackground--mListAppInfo.size-->" + GPMainActivity.this.appInfos.size());
      boolean allLocked = true;

      AppInfo info;
      for (Iterator iterator = GPMainActivity.this.appInfos.iterator(); iterator.hasNext(); allLocked = info.isLocked() && allLocked) {
        info = (AppInfo) iterator.next();
      }

      return allLocked;
    }

    /**
     * Disabling the box keeps lock-all requests from running while the list is being replaced.
     */
    protected void onPreExecute() {
      GPMainActivity.this.progressBar.setVisibility(View.VISIBLE);
      GPMainActivity.this.secondView.setVisibility(View.INVISIBLE);
      GPMainActivity.this.selectAllBox.setEnabled(false);
      super.onPreExecute();
    }

    /**
     * Turns the controls back on, queues a select-all sync, then attaches the adapter and the item
     * listener; both are set only here, so rows respond only after a load has finished.
     */
    protected void onLoadFinished(Boolean result) {
      GPMainActivity.this.progressBar.setVisibility(View.GONE);
      GPMainActivity.this.secondView.setVisibility(View.VISIBLE);
      GPMainActivity.this.selectAllBox.setEnabled(true);
      GPMainActivity.this.sendSelectAllCheck();
      GPMainActivity.this.adapter.setAppList(GPMainActivity.this.appInfos);
      GPMainActivity.this.listView.setAdapter(GPMainActivity.this.adapter);
      GPMainActivity.this.listView.setOnItemClickListener(GPMainActivity.this.itemClickListener);
      GPMainActivity.this.adapter.notifyDataSetChanged();
      super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
      return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
      onLoadFinished(result);
    }
  }

  private Comparator<AppInfo> nameComparator;
  private Comparator<AppInfo> lockComparator;

  /**
   * Builds appInfos from every enabled launcher activity, skipping this app and the home packages,
   * reusing cached icons, reading each lock flag from prefs and keeping one entry per package
   * through isAppListed. The two sorts rely on Collections.sort being stable: A, B(locked),
   * C(locked) by name becomes B, C, A by lock state.
   */
  private void loadAppList() {
    this.appInfos = new ArrayList<>();
    PackageManager packageManager = this.getPackageManager();
    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    List resolves = packageManager.queryIntentActivities(mainIntent, 0);
    ArrayList<String> homePackages = this.getHomePackages();
    if (this.appInfos != null) {
      this.appInfos.clear();
      String curPackage = this.getPackageName();

      for (Object object : resolves) {

        ResolveInfo info = (ResolveInfo) object;
        String pkgName = info.activityInfo.packageName;
        if (TextUtils.equals(curPackage, pkgName)) {
          continue;
        }

        boolean isHome = false;
        for (int index = 0; index < homePackages.size(); ++index) {
          if (pkgName.equals(homePackages.get(index))) {
            isHome = true;
            break;
          }
        }

        if (isHome) {
          continue;
        }

        // The rewritten name is used from here on, for the icon cache key, the lock key and the
        // launch component.
        if (pkgName.equals("com.android.providers.downloads.ui")) {
          pkgName = "com.android.documentsui";
        }

        String activityName = info.activityInfo.name;

        if (!info.activityInfo.enabled) {
          continue;
        }

        ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
        String title = applicationInfo.loadLabel(packageManager).toString();
        // A cached bitmap is reused unless recycled; otherwise the icon is loaded and cached,
        // except for the vending package, whose icon is loaded each time.
        Bitmap iconBitmap = IconCache.getInstance().getIcon(pkgName);
        Drawable icon = null;
        if (iconBitmap == null || iconBitmap.isRecycled()) {
          icon = applicationInfo.loadIcon(packageManager);

          if (!"com.android.vending".equals(pkgName)) {
            Bitmap bitmap = AppLockHelper.drawableToBitmap(icon);
            IconCache.getInstance().putIcon(pkgName, bitmap);
          }
        } else {
          icon = new BitmapDrawable(this.getResources(), iconBitmap);
        }
        AppInfo appInfo = new AppInfo();
        appInfo.setIcon(icon);
        appInfo.setAppLabel(title);
        appInfo.setClassName(activityName);
        appInfo.setPackageName(pkgName);
        // A missing key counts as unlocked.
        boolean isLocked = this.prefs.getBoolean(pkgName + "_is_locked", false);
        appInfo.setLocked(isLocked);
        if (isLocked) {
          appInfo.setBadge(this.getDrawable(R.drawable.ic_lock));
          appInfo.setTag(this.getText(R.string.applock_app_lock).toString());
        } else {
          appInfo.setBadge(this.getDrawable(R.drawable.ic_unlock));
          appInfo.setTag(this.getText(R.string.applock_app_unlock).toString());
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkgName, activityName));

        appInfo.setLaunchIntent(intent);

        // isAppListed looks for an entry with the same package and may remove a camera entry so
        // this one takes its place.
        if (!this.isAppListed(pkgName)) {
          this.appInfos.add(appInfo);
        }
      }

      Collections.sort(this.appInfos, this.nameComparator);
      Collections.sort(this.appInfos, this.lockComparator);

    }
  }


  /**
   * Packages of every activity answering the home intent, except the settings package, which
   * therefore stays in the list.
   */
  private ArrayList<String> getHomePackages() {
    ArrayList<String> homes = new ArrayList();
    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
    mainIntent.addCategory(Intent.CATEGORY_HOME);
    List homeApps = this.getPackageManager().queryIntentActivities(mainIntent, 0);
    Iterator resolves = homeApps.iterator();

    while (resolves.hasNext()) {
      ResolveInfo info = (ResolveInfo) resolves.next();
      if (!info.activityInfo.packageName.equals("com.android.settings")) {
        homes.add(info.activityInfo.packageName);
      }
    }

    return homes;
  }


  /**
   * Finds the first entry with this package: none, or an empty list, gives false and the caller
   * adds the app. If that entry's class is the camera launcher it is removed and false is
   * returned, so the new activity replaces it; any other match gives true. A package with two
   * launcher activities thus keeps only the first, unless that one is the camera launcher.
   */
  private boolean isAppListed(String pkgName) {
    if (this.appInfos != null && this.appInfos.size() != 0) {
      Iterator iterator = this.appInfos.iterator();

      AppInfo info;
      do {
        if (!iterator.hasNext()) {
          return false;
        }

        info = (AppInfo) iterator.next();
      } while (!info.getPackageName().equals(pkgName));

      if (info.getClassName().equals("com.android.camera.CameraLauncher")) {
        this.appInfos.remove(info);
        return false;
      }

      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    // Same path as selectAllListener: a lock-all or unlock-all request through sendLockMessage.
    this.sendLockMessage(isChecked);
  }

  private AdapterView.OnItemClickListener itemClickListener = new OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
      Log.i("AppLock_smy", "position: " + position);
      // Guards taps that arrive before a load has filled the list.
      if (appInfos == null || appInfos.size() == 0) {
        Log.e("zhuwei_app_lock", "onCheckBoxClick error mListAppInfo is null");
        return;
      }
      AppInfo aInfo = (AppInfo) adapter.getItem(position);
      final boolean isLocked = aInfo.isLocked();
      // The first lock and the first unlock each ask for confirmation once. The flag is saved with
      // apply() as soon as the dialog opens, so cancelling still stops it from appearing again;
      // after that, taps toggle at once.
      if (!isLocked && showLockDialog) {
        StringBuilder message = new StringBuilder(aInfo.getAppLabel() + " ");
        PromptDialog.Builder dialog = new PromptDialog.Builder(GPMainActivity.this);
        String msgLock = GPMainActivity.this.getText(R.string.applock_appscope_open).toString();
        dialog.setTitle(R.string.applock_reminder_title).setMessage(message.append(msgLock))
                .setPositiveButton(R.string.applock_app_lock, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    // position is final, so the dialog callback toggles the row that was tapped.
                    setAppLocked(position, true);
                    dialog.dismiss();
                  }
                });
        dialog.setNegativeButton(R.string.applock_lockpassword_cancel_label, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        dialog.create().show();
        prefs.edit().putBoolean("showlockdialog", false).apply();
        showLockDialog = false;
      } else if (isLocked && showUnlockDialog) {
        StringBuilder message = new StringBuilder(aInfo.getAppLabel() + " ");
        PromptDialog.Builder dialog = new PromptDialog.Builder(GPMainActivity.this);
        String msgUnlock = GPMainActivity.this.getText(R.string.applock_appscope_close).toString();
        dialog.setTitle(R.string.applock_reminder_title).setMessage(message.append(msgUnlock))
                .setPositiveButton(R.string.applock_app_unlock, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    Log.d("zhuwei_app_lock", "unlock onclick111");
                    setAppLocked(position, false);
                    dialog.dismiss();
                  }
                });
        dialog.setNegativeButton(R.string.applock_lockpassword_cancel_label, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        dialog.create().show();
        prefs.edit().putBoolean("showunlockdialog", false).apply();
        showUnlockDialog = false;
      } else {
        setAppLocked(position, !isLocked);
      }
    }
  };

  @Override
  public void onClick(View v) {
    if (v == openButton) {
      onOpenButtonClick();
    }
  }

  private void onOpenButtonClick() {
    // With usage access the lock is turned on at once and the views are refreshed after 300 ms;
    // without it the permission dialog leads to the usage-access screen, whose return is request
    // 555.
    if (UsageAccessUtils.hasUsageAccess(GPMainActivity.this)) {
      saveLockState(true);
      resetPermissionState();
      handler.postDelayed(new Runnable() {
        public void run() {
          updateLockViews();
        }
      }, 300L);
    } else {
      showPermissionDialog();
    }

    AnalyticsHelper.logEvent("BlankSwitchClick", "MainScreen", null);
  }

  private void resetPermissionState() {
    // Runs the unlock check now and clears needsRecheck, so the next onResume does not run it
    // again.
    AppLockHelper.verifyUnlock(GPMainActivity.this);
    needsRecheck = false;
  }

  public static void refreshActivity() {
    AppLockHelper.finishActivityRef(activityRef);
  }

  private void showPermissionDialog() {
    // Built once and reused. Cancel finishes the screen, and the setting button requests usage
    // access with code 555. The key listener is set again on each show: back with no repeat
    // dismisses and finishes, and returning false leaves the key to default handling. Touches
    // outside do not close it.
    if (permissionDialog == null) {
      permissionDialog = new PromptDialog.Builder(this).setTitle(R.string.applock_reminder_title).setMessage(getString(R.string.applock_need_permission_reminder)).
              setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  finish();
                }
              }).setPositiveButton(R.string.applock_go_setting, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          UsageAccessUtils.requestUsageAccess(GPMainActivity.this, 555);
        }
      }).create();
    }
    permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      public boolean onKey(DialogInterface dialog, int keyCode,
                           KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
          permissionDialog.dismiss();
          finish();
        }
        return false;
      }
    });
    permissionDialog.setCanceledOnTouchOutside(false);
    permissionDialog.show();
    AppLockHelper.setDialogBottomLayout(permissionDialog);
  }

  private void saveLockState(boolean lockEnabled) {
    // Stores the global flag and sets lockEnabled. toggleAppLockService gets true only when the
    // flag is on and AppLockHelper.hasLockedApp returns true, so turning the lock on with no
    // locked app passes false.
    AppPrefs.putString(this, "rlk_app_lock", lockEnabled ? "lock_on" : "lock_off");
    AppLockHelper.toggleAppLockService(lockEnabled && AppLockHelper.hasLockedApp(GPMainActivity.this), GPMainActivity.this);
    this.lockEnabled = lockEnabled;
  }
}
