/*
 * Asks a remote update endpoint, on a background thread, whether a newer release of the running
 * app exists, and reports the answer on screen. onPreExecute disables the trigger view and shows a
 * progress dialog. doInBackground POSTs the package name and device language, parses the JSON
 * reply into a VersionInfo and records failures as a numeric resultCode. onPostExecute re-enables
 * the view and turns resultCode into a toast; otherwise it compares version names and shows an
 * up-to-date toast or an upgrade dialog. resultCode, errorShown and updateInfo carry state from
 * the background step to the UI step and are never reset.
 */
package com.transsion.applock.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.transsion.applock.util.SslContextFactory;
import com.transsion.applock.widget.CustomAlertDialog;
import com.transsion.applock.widget.ToastHelper;
import com.transsion.applocknprotect.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateTask extends AsyncTask<Void, Void, Object> {

    private Context context;

    private View triggerView;

    /**
     * Starts as a default VersionInfo whose version is "1", so this is what onPostExecute compares
     * against when the request fails before parsing.
     */
    private VersionInfo updateInfo = new VersionInfo();

    private ProgressDialog progressDialog;

    private AlertDialog alertDialog;

    /**
     * Set by showErrorForCode when a recognised code produced its own handling; while true,
     * onPostExecute skips the version comparison.
     */
    private boolean errorShown = false;

    // error code set during the check; 0 when none was set
    private int resultCode = 0;

    public CheckUpdateTask(Context context, View triggerView) {
        this.context = context;
        this.triggerView = triggerView;
        // The dialog is created once here, so onPreExecute only has to configure and show it.
        createProgressDialog();
        Log.d("CheckUpdateTask", "CheckUpdateTask init");

    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Disabled while the check runs so it cannot start a second check; onPostExecute,
        // onCancelled(Object) and the back-key handler enable it again.
        triggerView.setEnabled(false);
        showProgressDialog(null, context.getString(R.string.applock_check_update));
    }


    /**
     * Each caught failure sets resultCode, and the method still returns the updateInfo field,
     * either freshly parsed or the default one.
     */
    @Override
    protected Object doInBackground(Void... params) {
        URL url;
        BufferedReader reader = null;
        HttpURLConnection connect = null;

        try{
            url = new URL("https://app.example/leo-api/api?api_code=leo.api.gpUpdate");
            Log.d("CheckUpdateTask", "url: " + url.toString());
            connect = (HttpURLConnection) url.openConnection();
            // For HTTPS, an SSLContext from SslContextFactory replaces the connection's socket
            // factory when one is returned; on null the default factory is kept.
            if (connect instanceof HttpsURLConnection) {
                SSLContext sslContext = SslContextFactory.createSslContext(context,"-shtranssioncom.crt");
                if(sslContext != null){
                    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                    ((HttpsURLConnection)connect).setSSLSocketFactory(sslSocketFactory);
                }
            }
            // Both timeouts are 5000 ms; exceeding either raises SocketTimeoutException, which
            // becomes resultCode 4002.
            connect.setReadTimeout(5000);
            connect.setConnectTimeout(5000);
            connect.setRequestMethod("POST");
            connect.setDoOutput(true);
            connect.setDoInput(true);
            connect.connect();

            StringBuilder stringBuilder;
            // Form-style body written as UTF-8, for example packageName=<this app's
            // package>&language=en on an English locale.
            String parameters = "packageName=" + context.getPackageName() + "&language=" + Locale.getDefault().getLanguage();
            BufferedWriter writer = new BufferedWriter(
                                        new OutputStreamWriter(connect.getOutputStream(), "UTF-8"));
            writer.write(parameters);
            writer.close();
            Log.d("CheckUpdateTask", "doInBackground: parameter = "+parameters);
            // Only a 200 response is read; its lines are joined without separators before being
            // parsed as JSON.
            if(connect.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream is = connect.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is, Charset.forName("utf-8")));
                String inputLine = reader.readLine();
                stringBuilder = new StringBuilder();
                while (inputLine != null) {
                    stringBuilder.append(inputLine);
                    inputLine = reader.readLine();
                }
                Log.d("CheckUpdateTask", "jsonBean:" + stringBuilder);
                updateInfo = parseUpdateJson(stringBuilder);
            }else{
                // Any non-200 status, not just 404, is recorded as 404, which later shows the
                // no-network toast.
                resultCode = 404;
            }
        } catch (MalformedURLException e) {
            resultCode = 4001;
            Log.e("CheckUpdateTask", e.getMessage());
        } catch (SocketTimeoutException e) {
            resultCode = 4002;
            Log.e("CheckUpdateTask", e.getMessage());
        } catch (CertificateException e) {
            resultCode = 4003;
            Log.e("CheckUpdateTask", e.getMessage());
        } catch (KeyStoreException e) {
            resultCode = 4003;
            Log.e("CheckUpdateTask", e.getMessage());
        } catch (IOException e){
            resultCode = 4004;
            Log.e("CheckUpdateTask", e.getMessage());
        } catch(JSONException e){
            resultCode = 4003;
            Log.e("CheckUpdateTask", e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            resultCode = 4003;
            Log.e("CheckUpdateTask", e.getMessage());
        } catch (KeyManagementException e) {
            resultCode = 4003;
            Log.e("CheckUpdateTask", e.getMessage());
        } catch (UnrecoverableKeyException e) {
            resultCode = 4003;
            e.printStackTrace();
        } catch (Exception e){
            resultCode = 4003;
            e.printStackTrace();
        } finally {
            // Runs on every path, including after a non-200 response, when the reader is still
            // null and only the connection is closed.
            try{
                    if (reader != null){
                        reader.close();
                    }
                    if (connect != null){
                        connect.disconnect();
                    }
            } catch (IOException e) {
                Log.e("CheckUpdateTask", e.getMessage());
            }
        }
        return updateInfo;
    }

    @Override
    protected void onCancelled(Object result) {
        triggerView.setEnabled(true);
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        Log.e("CheckUpdateTask", "onPostExecute");
        triggerView.setEnabled(true);
        dismissDialogs();

        // Errors are handled first: showErrorForCode sets errorShown for the codes it lists, while
        // a code it does not list, such as 0, lets the comparison below run.
        if(!isCancelled()){
            //show error
            showErrorForCode(resultCode);

            //show actual result
            if (!errorShown) {
                // result is the updateInfo object returned by doInBackground, so this cast matches
                // it.
                VersionInfo updateInfo = (VersionInfo) result;
                String versionName = VersionUtils.getVersionName(context);
                // True when the installed version name is older than the server's; for example 1.2
                // against 1.10 gives true and 2.0 against 1.9 gives false.
                boolean needUpdate = VersionUtils.isOlderVersion(versionName, updateInfo.getVersion());
                Log.d("CheckUpdateTask", "needUpdate = " +needUpdate);
                if (!needUpdate) {
                    showUpToDateMessage();
                }else{
                    showUpgradeDialog(updateInfo);
                }
            }
        }
    }

    /**
     * Sets errorShown for 1, 404, 405, 4002, 4003 and 4004 and shows a toast for all of them
     * except 1; 404 and 4004 share one message, as do 405 and 4003.
     */
    private void showErrorForCode(int code) {
        switch (code) {
            case 1:
                errorShown = true;
                break;
            case 404:
                errorShown = true;
                ToastHelper.showToast(context, context.getString(R.string.applock_update_no_network));
                break;
            case 405:
                errorShown = true;
                ToastHelper.showToast(context, context.getString(R.string.applock_update_status_16));
                break;
            case 4002:
                errorShown = true;
                ToastHelper.showToast(context, context.getString(R.string.applock_update_request_time_out));
                break;
            case 4003:
                errorShown = true;
                ToastHelper.showToast(context, context.getString(R.string.applock_update_status_16));
                break;
            case 4004:
                errorShown = true;
                ToastHelper.showToast(context, context.getString(R.string.applock_update_no_network));
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new JSONObject from the same text for each top-level read; a missing desc, code or
     * resultMap key throws JSONException, which doInBackground maps to 4003.
     */
    private VersionInfo parseUpdateJson(StringBuilder stringBuilder) throws JSONException {
        Log.d("CheckUpdateTask", "parseJson desc = " +new JSONObject("" + stringBuilder).getString("desc"));

        VersionInfo updateInfo = new VersionInfo();
        // Only a code of 1000 counts as success, and then all four resultMap fields are required,
        // since getString throws when one is absent.
        if(Integer.parseInt(new JSONObject("" + stringBuilder).getString("code")) == 1000){
            JSONObject resultMap = new JSONObject("" + stringBuilder).getJSONObject("resultMap");
            Log.d("CheckUpdateTask", "get jsonBean start:" + resultMap);

            String versionName = resultMap.getString("version");
            Log.d("CheckUpdateTask", "versionName:" + versionName);

            String url = resultMap.getString("url");

            String name = resultMap.getString("name");

            String recentChange = resultMap.getString("recentChange");

            updateInfo.setName(name);
            updateInfo.setUrl(url);
            updateInfo.setVersion(versionName);
            updateInfo.setRecentChange(recentChange);
            Log.d("CheckUpdateTask", "get jsonBean end: " + versionName);
        }else{
            // A well-formed reply with any other code returns a VersionInfo with the default
            // version "1" and sets 405, so onPostExecute shows an error toast instead of
            // comparing.
            resultCode = 405;
        }

        return updateInfo;
    }



    /**
     * Reuses the single dialog: one already showing is dismissed, then title, message and key
     * listener are set again before it is shown.
     */
    private void showProgressDialog(String title, String message) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            // Not cancelable, so the default back handling does not close it; the key listener
            // below handles back itself.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            triggerView.setEnabled(true);
                            // cancel(true) may interrupt the background thread, and AsyncTask then
                            // calls onCancelled instead of onPostExecute.
                            cancel(true);
                            dialog.dismiss();
                            break;
                    }
                    // Returning false leaves the key event unconsumed; the dialog has already been
                    // dismissed above.
                    return false;
                }
            });
            progressDialog.show();
        }
    }

    public void dismissDialogs() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void showUpToDateMessage() {
        ToastHelper.showToast(context, context.getString(R.string.applock_update_status_16));
    }

    /**
     * Shows an empty custom dialog, then replaces its window content with the upgrade layout and
     * wires confirm (dismiss, then open the store) and cancel (dismiss only); nothing is filled in
     * when the window is null.
     */
    public void showUpgradeDialog(VersionInfo updateInfo) {
        alertDialog = new CustomAlertDialog.CustomAlertDialogBuilder(context).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.applock_custom_upgrade_alert);
            TextView confirm = window.findViewById(R.id.confirm_upgrade);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    //open the store page of this app
                    openStore();
                }
            });
            TextView cancel = window.findViewById(R.id.cancel_upgrade);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            TextView content = window.findViewById(R.id.content_upgrade);
            content.setText(buildUpgradeMessage(updateInfo));
        }
    }

    /**
     * The default onCancelled(Object) calls this method through the super call there, so one
     * cancellation both re-enables the trigger view and closes any dialog.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialogs();
    }

    private void openStore() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.android.vending");
        final String appPackageName = context.getPackageName();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Produces text such as "<version tip>v2.1\t<features label>:\n<recentChange>" for the dialog
     * body.
     */
    private String buildUpgradeMessage(VersionInfo updateInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.applock_install_tv_tip_version));
        builder.append("v").append(updateInfo.getVersion())
                .append("\t")
                .append(context.getString(R.string.applock_update_download_dialog_msg_features));
        builder.append(":\n");
        builder.append(updateInfo.getRecentChange());
        return builder.toString();
    }
}
