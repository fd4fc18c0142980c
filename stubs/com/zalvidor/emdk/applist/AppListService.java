/*
 * Stand-in for the device's "app_list" system service: keeps the blocked packages, the current
 * user and each group's packages in memory.
 */
package com.zalvidor.emdk.applist;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppListService extends IAppListManager.Stub
{
	public final Set<String> blockedPackages = new HashSet<>();
	public final Map<String, Set<String>> groups = new HashMap<>();
	public String currentUser;

	public void blockPackage(String packageName, boolean block)
	{
		if (block) {
			blockedPackages.add(packageName);
		} else {
			blockedPackages.remove(packageName);
		}
	}

	public void setCurrentUser(String user)
	{
		currentUser = user;
	}

	public void addGroup(String group)
	{
		groups.putIfAbsent(group, new HashSet<>());
	}

	public void addApplicationToGroup(String group, String packageName)
	{
		groups.computeIfAbsent(group, name -> new HashSet<>()).add(packageName);
	}

	public void deleteApplicationFromGroup(String group, String packageName)
	{
		Set<String> packages = groups.get(group);
		if (packages != null) {
			packages.remove(packageName);
		}
	}
}
