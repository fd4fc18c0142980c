/*
 * Stand-in for the binder interface of the device's "app_list" system service, which no registry
 * serves: the calls the receiver makes, and a Stub that finds its local object by descriptor.
 */
package com.zalvidor.emdk.applist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAppListManager extends IInterface
{
	void blockPackage(String packageName, boolean block);
	void setCurrentUser(String user);
	void addGroup(String group);
	void addApplicationToGroup(String group, String packageName);
	void deleteApplicationFromGroup(String group, String packageName);

	abstract class Stub extends Binder implements IAppListManager
	{
		private static final String DESCRIPTOR = "com.zalvidor.emdk.applist.IAppListManager";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IAppListManager asInterface(IBinder binder)
		{
			return binder == null ? null : (IAppListManager) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
