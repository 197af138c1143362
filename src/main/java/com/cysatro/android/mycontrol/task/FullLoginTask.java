/*
 * Validates a user id and password on a background thread, then logs in through the LoginManager,
 * and reports the validation DTO on the UI thread. A progress dialog created in onPreExecute stays
 * up until onPostExecute dismisses it. A successful response with at least one installation in the
 * session stores the session on the application object. A failed response shows a toast, with the
 * internal-error string in place of the server text for status 500.
 */
package com.cysatro.android.mycontrol.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talnenix.jallatec.rsi.dto.DTO;
import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;


import unnamed.LoginManager;
import unnamed.DialogFactory;
import unnamed.UserSession;

public class FullLoginTask extends AsyncTask<Void, Void, DTO> {

    Context context;
    ProgressDialog progressDialog;
    UserSession session;
    protected LoginManager loginClient;

    String userId, password;

    @Override
    protected void onPreExecute() {
        progressDialog = DialogFactory.createProgressDialog(context);
        progressDialog.show();
    }

    @Override
    protected DTO doInBackground(Void... params) {
        DTO response = null;
        try{
            // Validation runs first and its DTO becomes the result. Login is then called whatever
            // validation returned, and an exception from either step leaves response as it was at
            // that point.
            response = validateCredentials(context);
            loginClient.login(userId, password, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    	return response;
    }

    private DTO validateCredentials(Context context) {

        try {
            // The session helper returns a LoginCamsAsyncTask, and get() blocks this worker thread
            // until that task finishes, so its DTO comes back synchronously. Any failure,
            // including interruption, yields null.
            LoginCamsAsyncTask loginResponse = UserSession.validateCamsStoreUserAndPass(userId, password, context);
            return loginResponse.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(DTO response) {
        // Only a non-null response leads to a toast or a stored session.
        if(response==null) {
            String s = context.getResources().getString(R.string.unavailable_server);
        }else{
            String s= response.getContent();
            if (response.isSuccess()) {
                if (session.getInstallations().size() > 0) {
                    InstVeriCamApplication camsApplication = (InstVeriCamApplication) context.getApplicationContext();
                    camsApplication.setUser(session);

                }
            }else{
                if (response.error.statusCode == 500) {
                    s = context.getResources().getString(R.string.internal_server_error);
                }
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }

        }
        progressDialog.dismiss();

    }
}
