/*
 * Keeps the app list manager in step with the multi-user manager's login, logout and mode-change
 * broadcasts. It tracks the current user, whether the browser is blocked and the contents of the
 * "EMERGENCYAPPLIST" group. Each broadcast rebuilds the AppListManager client from the "app_list"
 * binder and fetches the multi-user service before doing anything else. Login and mode change
 * empty the emergency group, and logout in multi-user mode fills it.
 */
package com.zalvidor.emdk.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Slog;

import com.zalvidor.emdk.applist.AppListManager;
import com.zalvidor.emdk.applist.IAppListManager;
import com.zalvidor.emdk.multiuser.MultiUserManager;

import java.util.List;

public class AppLockMUListener extends BroadcastReceiver 
{
	private static String TAG = "AppLockMUListener";
	/**
	 * This is static, so it is shared by all receiver instances and replaced on every broadcast.
	 */
	private static AppListManager appListManager = null;
	/**
	 * Both helpers overwrite this on each call, so it only holds the list from the latest fill or
	 * clear.
	 */
	private List<String> currentEmergencyList;  //emergency apps as last reported by the multi-user manager.
	MultiUserManager multiUserManager = null;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Slog.e(TAG, "processing intent" + intent);
		IBinder binder = ServiceManager.getService("app_list");
		IAppListManager service = IAppListManager.Stub.asInterface(binder);
		appListManager = new AppListManager(service);

		multiUserManager = (MultiUserManager) context.getSystemService("multiuser");

		// This runs before the action and extras checks, so even a broadcast that is later
		// rejected still sets browser blocking. Browser mode true unblocks the browser, and false
		// blocks it.
		if (multiUserManager.getBrowserAppMode()) {
			appListManager.blockPackage("com.android.browser", false);
		} else {
			appListManager.blockPackage("com.android.browser", true);
		}

		// Sanity check the declared intent and the extras
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		if (action == null) {
			Slog.e(TAG, "Null MultiUser Action");
			return;
		}

		// Extras are required for every action, including mode change, which reads none of them.
		if (bundle == null) {
			Slog.e(TAG, "No MultiUser Extras");
			return;
		}

		if ("com.zalvidor.emdk.MultiUserManagerService.LOGIN".equals(action)) {
			String username = bundle.getString("com.zalvidor.emdk.MultiUserManagerService.USERNAME");
			if (username == null) {
				Slog.e(TAG, "Multi User LOGIN - Null User Name");
			} else {
				boolean success = bundle.getBoolean("com.zalvidor.emdk.MultiUserManagerService.STATUS");
				if (success) {
					String activeUser = multiUserManager.getActiveUser();
					appListManager.setCurrentUser(activeUser);
					// The removal runs 1000 ms later on the thread that created this Handler,
					// after onReceive has returned. It uses whatever the two manager fields hold
					// at that moment.
					Handler handler = new Handler();
				      handler.postDelayed(new Runnable() {
				         public void run() {
				        	 removeApplicationsFromEmergencyAppList();
				         }
				      }, 1000);
					
					// A mismatch is only logged; the manager's active user, not the broadcast
					// name, is what was set.
					if (false == username.equals(multiUserManager.getActiveUser())) {
						Slog.w(TAG, "Reported Login User=[" + username
								+ "] Active User = [" + activeUser + "]");
					}
				}
			}
		} else if ("com.zalvidor.emdk.MultiUserManagerService.LOGOUT".equals(action)) {
			if (appListManager != null) {
				appListManager.addGroup("EMERGENCYAPPLIST");
			}
			// In multi-user mode, logout leaves the current user empty. Otherwise it uses the
			// "__default__user__" name.
			boolean mode = multiUserManager.isMultiUserEnabled();
			if (mode) 
			{
				addApplicationsToEmergencyAppList();
				appListManager.setCurrentUser("");
			} 
			else 
			{
				appListManager.setCurrentUser("__default__user__");
			}
		} 

		else if ("com.zalvidor.emdk.MultiUserManagerService.MODE_CHANGE".equals(action)) 
		{
			boolean mode = multiUserManager.isMultiUserEnabled();
			if (mode) 
			{
				appListManager.setCurrentUser(multiUserManager.getActiveUser());
				removeApplicationsFromEmergencyAppList();
				// Remove applications from the emergency Apps List
			} 
			else 
			{
				appListManager.setCurrentUser("__default__user__");
				
			}
		}
	}


	private void removeApplicationsFromEmergencyAppList ()
	{
		currentEmergencyList = multiUserManager.getEmergencyApps();  
		int EmergencyAppCount = currentEmergencyList.size();
		Log.d("EMERGENCYAPP", "emergency apps are Delete :"+EmergencyAppCount);
		// The loop walks the list from last to first: a size of 3 visits indices 2, 1, 0. An empty
		// list deletes nothing.
		while(EmergencyAppCount > 0)
		{
			String packageName = currentEmergencyList.get(EmergencyAppCount-1);
			Log.d("EMERGENCYAPP", "emergency apps are Delete InSide :"+EmergencyAppCount);
			appListManager.deleteApplicationFromGroup("EMERGENCYAPPLIST", packageName);
			--EmergencyAppCount;
		}
	}


	private void addApplicationsToEmergencyAppList()
	{
		currentEmergencyList = multiUserManager.getEmergencyApps();  
		int EmergencyAppCount = currentEmergencyList.size();
		Log.d("EMERGENCYAPP", "emergency apps are Add :"+EmergencyAppCount);
		// Additions go in reverse order, the same way as removals, one package per call.
		while(EmergencyAppCount > 0)
		{
			String packageName = currentEmergencyList.get(EmergencyAppCount-1);
			Log.d("EMERGENCYAPP", "emergency apps are Add Inside :"+EmergencyAppCount);
			appListManager.addApplicationToGroup("EMERGENCYAPPLIST", packageName);
			--EmergencyAppCount;
		}
	}
}
