/*
 * Stand-in for the device's client of the "app_list" system service: hands each call on to it.
 */
package com.zalvidor.emdk.applist;

public class AppListManager
{
	private final IAppListManager service;

	public AppListManager(IAppListManager service)
	{
		this.service = service;
	}

	public void blockPackage(String packageName, boolean block)
	{
		service.blockPackage(packageName, block);
	}

	public void setCurrentUser(String user)
	{
		service.setCurrentUser(user);
	}

	public void addGroup(String group)
	{
		service.addGroup(group);
	}

	public void addApplicationToGroup(String group, String packageName)
	{
		service.addApplicationToGroup(group, packageName);
	}

	public void deleteApplicationFromGroup(String group, String packageName)
	{
		service.deleteApplicationFromGroup(group, packageName);
	}
}
