/*
 * Stand-in for the device's "multiuser" system service: returns the state it holds.
 */
package com.zalvidor.emdk.multiuser;

import java.util.ArrayList;
import java.util.List;

public class MultiUserManager
{
	public String activeUser = "";
	public boolean multiUserEnabled;
	public boolean browserAppMode;
	public List<String> emergencyApps = new ArrayList<>();

	public boolean getBrowserAppMode()
	{
		return browserAppMode;
	}

	public String getActiveUser()
	{
		return activeUser;
	}

	public boolean isMultiUserEnabled()
	{
		return multiUserEnabled;
	}

	public List<String> getEmergencyApps()
	{
		return emergencyApps;
	}
}
