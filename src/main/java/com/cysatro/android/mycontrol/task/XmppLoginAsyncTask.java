/*
 * Fetches the camera list for a UserDTO through the session on a background thread, then either
 * stores the login and opens RootActivity or reports an error on the UI thread. On success it
 * keeps the session on the application object and writes user id, password and today's date to
 * private shared preferences. It also saves the lower-cased XMPP user and password, enables auto
 * login, starts RootActivity and finishes the calling activity. A null response shows the
 * unavailable-server toast; a failed response shows a toast only for status 500.
 */
package com.cysatro.android.mycontrol.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talnenix.jallatec.rsi.dto.DTO;
import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.fenvanix.jallatec.CheckDateTest;
import com.priveria.shc.common.RootActivity;
import com.jallatec.smartcam.InstVeriCamApplication;
import com.jallatec.smartcam.R;

import unnamed.UserPrefs;
import unnamed.DialogFactory;
import unnamed.UserSession;

public class XmppLoginAsyncTask extends AsyncTask<Void, Void, DTO> {

    Context context;
    ProgressDialog progressDialog;
    UserSession session;
    UserDTO user;
    @Override
    protected void onPreExecute() {
        progressDialog = DialogFactory.createProgressDialog(context);
    }

    @Override
    protected DTO doInBackground(Void... params) {
        DTO dto = null;
        try {
            dto = session.getCameras(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dto;
    }

    @Override
    protected void onPostExecute(DTO response) {
        if(response==null) {
            String s = context.getResources().getString(R.string.unavailable_server);
            Toast.makeText(context, s, Toast.LENGTH_LONG).show();
        }else {
        	if (response.isSuccess()) {
        		InstVeriCamApplication camsApplication = (InstVeriCamApplication) context.getApplicationContext();
        		camsApplication.setUser(session);

        		/* local credential store*/
        		try {
                    SharedPreferences pref;
                    // The three keys are written in one edit and committed synchronously before
                    // UserPrefs is updated.
                    pref = context.getSharedPreferences("sharedPref", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor edit = pref.edit();
                    CheckDateTest checkDateTest = new CheckDateTest();
                    edit.putString("user_id", session.getId());
                    edit.putString("user_password",session.getPassword());
                    // last_success_login_day holds the value from CheckDateTest.getToday at a
                    // successful login.
                    edit.putString("last_success_login_day",checkDateTest.getToday());
                    edit.commit();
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
        			context.startActivity(intent);
        			((Activity)context).finish();

        		}catch(Exception e){
        			e.printStackTrace();
        		}

            } else {
            	// Failures with any status other than 500 end without a message.
            	if(response.error.statusCode == 500) {
            		String s = context.getResources().getString(R.string.internal_server_error);
            		Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            	}
                
            }
        }
        // An IllegalStateException from dismiss is caught and printed, so this callback always
        // completes.
        try {
			progressDialog.dismiss();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
    }
}
