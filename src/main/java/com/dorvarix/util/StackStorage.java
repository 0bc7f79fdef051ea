package com.dorvarix.util;

import android.content.Context;

import com.dorvarix.model.S4MStackData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class StackStorage
{

	/**
	 * To save the current stack instance
	 *
	 * @param ctx - Context to use to save instance
	 * @param instance - The instance to save
	 * @return true if the instance is saved
	 */
	public static boolean save(Context ctx, S4MStackData instance)
	{
		// Declare a file for serialize data
		File directory = ctx.getFilesDir();
		// save and load must use this same file name in the app's private files directory.
		File f = new File(directory, "sam4mobileCache");

		// Save the current stack data
		boolean hasFailed = false;
		ObjectOutputStream objOut = null;
		FileOutputStream fileOut = null;
		try
		{
			// Opening the stream truncates the previous cache, so a failed write leaves no usable
			// older copy.
			fileOut = new FileOutputStream(f);
			objOut = new ObjectOutputStream(fileOut);
			objOut.writeObject(instance);
		}
		catch (Exception e)
		{
			hasFailed = true;

			// Cancel if fails
			try
			{
				if (objOut != null)
				{
					objOut.close();
				}
				if (fileOut != null)
				{
					fileOut.close();
				}
				// The partial file is deleted so that load falls back to an empty stack instead of
				// reading truncated data.
				f.delete();
			}
			catch (Exception e2)
			{
				if (e2.getMessage() != null)
				{
					String msg = e2.getMessage();
				}
			}
		}
		finally
		{
			try
			{
				objOut.close();
				fileOut.close();
			}
			catch (Exception e2)
			{
				if (e2.getMessage() != null)
				{
					String msg = e2.getMessage();
				}
			}
		}

		return !hasFailed;
	}

	/**
	 * To load the stack data instance saved in local
	 *
	 * @param ctx - Context to use get instance
	 * @return the current stack data instance
	 */
	public static S4MStackData load(Context ctx)
	{
		// Declare a file for serialize data
		File directory = ctx.getFilesDir();
		File f = new File(directory, "sam4mobileCache");
		S4MStackData stackData = null;

		// Load stack data
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try
		{
			fis = new FileInputStream(f);
			ois = new ObjectInputStream(fis);
			// Reading needs S4MStackData to stay serialization-compatible with the class that
			// wrote the file. Otherwise the stack is lost.
			Object obj = ois.readObject();
			if (obj != null && obj instanceof S4MStackData)
			{
				stackData = (S4MStackData) obj;
			}
		}
		catch (Exception ex2)
		{
			stackData = null;
			if (ex2.getMessage() != null)
			{
				ex2.getMessage();
			}
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
				if (ois != null)
				{
					ois.close();
				}
			}
			catch (Exception e)
			{
			}
		}

		// If stackdata is null, we create a new one
		if (stackData == null)
		{
			// Missing, unreadable or foreign content all give a fresh empty stack, so load never
			// returns null.
			stackData = new S4MStackData();
		}

		return stackData;
	}
}
