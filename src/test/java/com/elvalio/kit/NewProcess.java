package com.elvalio.kit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test helper: forgets the singletons of the given classes (their static fields of their own type), as a new
 * process would, so each test starts from its own fresh Application instead of an earlier test's objects.
 */
public final class NewProcess
{
	private NewProcess()
	{
	}

	public static void forget(Class<?>... classes) throws IllegalAccessException
	{
		for (Class<?> type : classes)
		{
			for (Field field : type.getDeclaredFields())
			{
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type)
				{
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}
}
