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
				// Only fields declared exactly as this class are cleared; fields typed as a
				// supertype or interface are kept.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type)
				{
					field.setAccessible(true);
					// Null receiver because the field is static. A static final field would throw
					// IllegalAccessException here.
					field.set(null, null);
				}
			}
		}
	}

	/** Forgets these static fields of the class (what it keeps for the whole process, such as a dialog showing). */
	public static void forgetFields(Class<?> type, String... names) throws ReflectiveOperationException
	{
		for (String name : names)
		{
			// Only fields declared in this class itself are found, and an unknown name throws
			// NoSuchFieldException.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			// Setting null on a primitive field throws IllegalArgumentException, so only reference
			// fields can be named.
			field.set(null, null);
		}
	}
}
