/*
 * Deletes a file or directory tree depth-first, removing children before their parent so that each
 * directory is empty when its own delete runs. It reports whether everything was removed, and a
 * path that does not exist counts as success.
 */
package com.nornetec.arielle.util;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecursiveDeleteUtil
{
	private static final Logger log = LoggerFactory.getLogger(RecursiveDeleteUtil.class);

	/**
	 * Recursively deletes the given file or directory together with its contents.
	 * 
	 * @param f
	 */
	public static boolean recursiveDelete(File f)
	{
		boolean success = true;
		if (f.exists())
		{
			if (f.isDirectory())
			{
				File[] files = f.listFiles();
				if (files != null)
				{
					for (File child : files)
					{
						// After the first failed child the && short-circuits, so the remaining
						// children are not visited.
						if (success && recursiveDelete(child))
							success = true;
						else
							success = false;
					}
				}
			}
			log.info("Deleting " + f);
			if (!f.delete())
			{
				log.warn("unable to clean up {}", f.getPath());
				success = false;
			}
		}
		return success;
	}
}
