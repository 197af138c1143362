/*
 * Runs the session's login on a background thread while a progress dialog is shown, then acts on
 * the returned DTO on the UI thread. On success with an installation present, it stores the
 * session on the application object, saves the XMPP user and password, turns on auto login, opens
 * RootActivity and finishes the calling activity. Every other outcome ends in a toast: the
 * unavailable-server text for null, the response content otherwise, or the internal-error string
 * for status 500.
 */
package com.cysatro.android.mycontrol.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talnenix.jallatec.rsi.dto.DTO;
import com.priveria.shc.common.RootActivity;
import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;

import unnamed.UserPrefs;
import unnamed.DialogFactory;
import unnamed.UserSession;

public class LoginCamsAsyncTask extends AsyncTask<Void, Void, DTO> {

    final Context context;
    UserSession session;
    ProgressDialog progressDialog;

    public LoginCamsAsyncTask(Context context, UserSession session) {
        this.context = context;
        this.session = session;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogFactory.createProgressDialog(context);
        progressDialog.show();
    }

    @Override
    protected DTO doInBackground(Void... params) {
        DTO dto = null;
        try {
            // Any exception from login leaves dto null, which onPostExecute treats as server
            // unavailable.
            dto = session.login();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dto;
    }

    @Override
    protected void onPostExecute(DTO response) {
        if (response == null) {
            String s = context.getResources().getString(R.string.unavailable_server);
            Toast.makeText(context, s, Toast.LENGTH_LONG).show();
        } else {
            String s = response.getContent();
            if (response.isSuccess()) {
                // A successful login without an installation shows the response's content text
                // instead of entering the app.
                if (session.getInstallation() != null) {
                    InstVeriCamApplication camsApplication = (InstVeriCamApplication) context.getApplicationContext();
                    camsApplication.setUser(session);

                    /* local credential store*/
                    try {
                        // The XMPP user id is stored lower-cased. A failure here is printed and
                        // does not stop RootActivity from opening below.
                        UserPrefs.saveUserInfo(context, true,
                                session.getUserXmpp().toLowerCase(), session.getPassXmpp());
                        UserPrefs.setLoginAuto(context, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    /* Open the root activity*/
                    try{
                        Intent intent = new Intent(context, RootActivity.class);
                        intent.putExtra("flag", RootActivity.MOVE_TO_LOGIN);
                        // If context is not an Activity, the cast after startActivity throws and
                        // is only printed, so the new screen still opens but the caller stays.
                        context.startActivity(intent);
                        ((Activity)context).finish();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                }


            } else {
                if (response.error.statusCode == 500) {
                    s = context.getResources().getString(R.string.internal_server_error);
                }
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }

        }
        // Each branch above falls through to here, so the dialog is dismissed on every path.
        progressDialog.dismiss();

    }
}
