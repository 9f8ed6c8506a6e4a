/*
 * Stand-in for the JDO runtime's helper, which can't be had here. It only records the
 * persistence-capable classes that have been registered with the runtime.
 */
package com.sap.jdo;

import java.util.HashSet;
import java.util.Set;

public class SAPJDOHelper
{
	private static final Set registered = new HashSet();

	public static synchronized void registerPCClass(Class pcClass)
	{
		registered.add(pcClass);
	}
}
