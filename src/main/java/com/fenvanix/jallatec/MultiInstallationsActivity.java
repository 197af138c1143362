/*
 * Shows the session user's installations in a wheel picker and, when the select button is pressed,
 * stores the picked one in the session and branches on its type. onCreate binds views, reads an
 * optional serialized UserDTO extra, fetches the UserSession in setWelcomeTitle and wires the
 * listeners. onResume then rebuilds the wheel from that session, so the session lookup must happen
 * first. The click handler indexes the static installation list by the wheel's current item, so
 * the list and the adapter must keep the same order. Static helpers keep the last installation
 * number under one key of the app_preferences file.
 */
package com.fenvanix.jallatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnenix.jallatec.rsi.dto.UserDTO;
import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.FenvanixLoginAsyncTask;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import unnamed.AbstractWheelAdapter;
import unnamed.Installation;
import unnamed.UserSession;
import unnamed.WheelItemClickListener;

/**
 * Lists the session user's installations in a wheel. On confirm it either logs in through
 * FenvanixLoginAsyncTask or opens the package named by R.string.alert_myverisure_package_name.
 */
public class MultiInstallationsActivity extends BaseActivity 
{
	private TopTitleBar mTopTitleBar;
	private boolean hasInstallation = false;
	private UserSession user;
	private static 
	ArrayList<Installation> arrInstallations;
	WheelView whlInstallations;
	/**
	 * Preference key for the last installation number; reads default to 1 when it is missing.
	 */
	private static final String PREF_INST = "userNumInst";
	Context mContext;
	Activity mActivity;

	/**
	 * Stays null unless the launching intent carries a serializable extra named UserDTO.
	 */
	UserDTO userDTO = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		mActivity.setContentView(R.layout.installations);
		whlInstallations = (WheelView)mActivity.findViewById(R.id.installations);

		Bundle extras = mActivity.getIntent().getExtras();
		mTopTitleBar = (TopTitleBar) mActivity.findViewById(R.id.login_toptitlebar);
		mTopTitleBar.disableSettingButton();
		// Disable the fields of edit text for user and password
		mTopTitleBar.setVisiableAllTextBox(false);
		mTopTitleBar.setTopTitleListener(this);
		mActivity = this;
		if(extras != null)
		{
			userDTO = (UserDTO) extras.getSerializable("UserDTO");
		}
		
		// setWelcomeTitle loads user from the application session; setInstallations in onResume
		// depends on it, and a null user leaves the list null.
		setWelcomeTitle();
		setListeners();

		// mContext is set last; the select handler and the dialog check it for null before using
		// it.
		mContext = this;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Runs on every return to the screen, so the wheel reflects the session's current
		// installation list.
		setInstallations();
		mActivity.findViewById(R.id.btn_select_installation);
	}
	
	OnClickListener selectInstallation = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			try 
			{
				WheelView wheelInstallations = (WheelView)mActivity.findViewById(R.id.installations);
				// The wheel index maps straight into the list, e.g. current item 2 selects the
				// third installation; a null list throws a NullPointerException that is caught at
				// the end.
				Installation installation = arrInstallations.get(wheelInstallations.getCurrentItem());
				user.setInstallation(installation);
				// matricula gets the id as text, e.g. installationId 3 becomes "3".
				MyCamApplication.matricula = user.getInstallation().installationId+"";
				try
				{
					// Only the type "Fenvanix", in any letter case, logs in here; every other type
					// shows the dialog instead.
					if(user.getInstallation().type.equalsIgnoreCase("Fenvanix"))
					{
						new FenvanixLoginAsyncTask(mContext, user).execute();
					}else{
						if (mContext == null) {
                            return;
                        }
						new AlertDialog.Builder(mContext).setTitle( R.string.alert_myverisure_title )
								.setMessage( R.string.alert_myverisure_message )
								.setPositiveButton( R.string.alert_myverisure_accept,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick( DialogInterface dialog, int which )
											{
                                                if (mContext == null) {
                                                    return;
                                                }
												String packageName=mContext.getString(R.string.alert_myverisure_package_name);

												// getLaunchIntentForPackage returns null when the
												// package has no launchable activity, such as when
												// it is not installed, and that sends the user to
												// the store instead.
												PackageManager manager = mContext.getPackageManager();                                                Intent myverisure_intent = manager.getLaunchIntentForPackage( packageName );
												if ( myverisure_intent != null )
												{
													mContext.startActivity(myverisure_intent);
												}else {
												// Lanza el Intent de Google Play con el paquete de MyJallatec                                          
                                                    try {
                                                        // The market scheme needs a store app; without one,
                                                        // ActivityNotFoundException falls back to the web
                                                        // page for the same package.
                                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("market://details?id=" + packageName)));
                                                    }
                                                    catch (ActivityNotFoundException e) {
                                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                                    }
												}
											}
										})
								.setIcon( android.R.drawable.ic_dialog_alert ).show();
					}
				}
				catch(Exception ex)
				{
					// Failures in either branch are only printed, so expireUser is still reset
					// below.
					ex.printStackTrace();
				}

				// Reached after either branch, even one that failed; a NullPointerException in the
				// selection steps above skips it.
				MyCamApplication.expireUser = false;
				
			} catch (NullPointerException e) 
			{
				e.printStackTrace();
			}
		}
	};
	
	WheelItemClickListener clickInstallation = new WheelItemClickListener() 
	{
		@Override
		public void onItemClicked(WheelView wheel, int itemIndex) 
		{
			// Scrolls with animation to the tapped row, making it the current item that the select
			// button reads.
			wheel.setCurrentItem(itemIndex, true);
		}
	};

	@Override
	public void onBackPressed() 
	{
		
		// With hasInstallation set, the first back press clears it and stays on this screen;
		// otherwise the screen closes and the session is closed as well.
		if(this.hasInstallation)
		{
			this.hasInstallation = false;
			this.loadServices();
			return;
		}
		else
		{
			super.onBackPressed();
			MyCamApplication app = (MyCamApplication)this.mActivity.getApplication();
			// After the default back handling, the session is closed without a screen transition.
			app.getUserSession().closeSessionNoTransition();
		}
	}

	private void setWelcomeTitle() 
	{
		MyCamApplication app = (MyCamApplication)this.mActivity.getApplicationContext();
		user = app.getUserSession();
		
		TextView name = (TextView)mActivity.findViewById(R.id.user_name);
		TextView txtWelcomeMessage = (TextView)mActivity.findViewById(R.id.welcome_message);
		
		try 
		{
			name.setText(this.user.getId());
			// The welcome text is hidden once the session already holds a chosen installation; a
			// null user throws and is caught below, so the text stays shown.
			if(this.user.getInstallation() != null)
			{
				txtWelcomeMessage.setVisibility(View.GONE);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void setListeners() 
	{
		Button btn = (Button)mActivity.findViewById(R.id.btn_select_installation);
		btn.setOnClickListener(selectInstallation);
		WheelView wv = (WheelView) mActivity.findViewById(R.id.installations);
		wv.addClickingListener(clickInstallation);
	}
	
	private void setInstallations() 
	{
		
		if(this.user != null)
		{
			arrInstallations = (ArrayList<Installation>)this.user.getInstallations();
		}
		else
		{
			arrInstallations = null;
		}
		WheelView installations = (WheelView)mActivity.findViewById(R.id.installations);
		// The adapter is built even for a null list, but it is attached only when a list exists.
		InstallationsAdapter instAdapter = new InstallationsAdapter(this, arrInstallations);
		instAdapter.setTextSize(18);
		
		if(arrInstallations == null)
		{
			return;
		}
		
		// At most four rows show at once: seven installations show four and scroll, while two
		// installations show two.
		if(arrInstallations.size() > 4) 
		{
			installations.setVisibleItems(4);
		} 
		else 
		{
			installations.setVisibleItems(arrInstallations.size());
		}
		installations.setViewAdapter(instAdapter);
		Installation currInstallation = this.user.getInstallation();
		
		
		if(currInstallation != null)
		{
			user.getInstallation();
			for(int i = 0; i < arrInstallations.size(); i++)
			{
			}
		}
	}
	
	/**
	 * Returns 1 when no installation number has been saved.
	 */
	public static int getLastInstallation()
	{
		SharedPreferences prefs = MyCamApplication.getCurrentContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		int installationNumber = prefs.getInt(PREF_INST, 1);
		return installationNumber;
	}
	
	public static void saveInstallation(int installationNumber)
	{
		MyCamApplication app = (MyCamApplication)MyCamApplication.getCurrentContext().getApplicationContext();
		
		String strUserData = "Insatalacion a guardar: " + app.getUserSession().getInstallation();
		
		SharedPreferences prefs = MyCamApplication.getCurrentContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(PREF_INST, installationNumber);
		prefsEditor.commit(); 
	}

	private void loadServices()
	{
		try 
		{
			MyCamApplication app = (MyCamApplication)MultiInstallationsActivity.this.mActivity.getApplication();
			String size = "Size: " + app.getUserSession().getInstallations().size();
		} 
		catch (Exception e) 
		{
			String message = "Could not load services for installation. Error: " + e.getMessage();
		}
	}

	/**
	 * Feeds the wheel from a list of installations. The count, the row views and the item text all
	 * index the same list, so the list must be set before the wheel asks for items, either by the
	 * two-argument constructor or by setInstallations.
	 */
	public class InstallationsAdapter extends AbstractWheelAdapter 
	{

		private List<Installation> lstInstallations;
		
		public InstallationsAdapter(Context context) 
		{
			super(context, R.layout.installation, 0);
			setItemTextResource(R.id.installation_name);
		}

		public InstallationsAdapter(Context context, List<Installation> lstInstallations) 
		{
			super(context, R.layout.installation, 0);
			setItemTextResource(R.id.installation_name);
			
			this.lstInstallations = lstInstallations;
		}
		
		public void setInstallations(List<Installation> lstInstallations)
		{
			this.lstInstallations = lstInstallations;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) 
		{
			View view = super.getItem(index, convertView, parent);
			TextView instName = (TextView) view.findViewById(R.id.installation_name);
			// A row reads "number (type)", e.g. "3 (Fenvanix)", while getItemText returns name.
			instName.setText(lstInstallations.get(index).installationId + " (" + lstInstallations.get(index).type + ")");
			return view;
		}

		@Override
		public int getItemsCount() 
		{
			return lstInstallations.size();
		}

		@Override
		public CharSequence getItemText(int index) 
		{
			return lstInstallations.get(index).name;
		}
	}

	@Override
    public void onStart()
    {
		super.onStart();
    }
}
