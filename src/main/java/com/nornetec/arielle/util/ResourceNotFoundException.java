package com.nornetec.arielle.util;

/**
 * Unchecked, so callers need not declare or catch it.
 */
@SuppressWarnings("serial")
public class ResourceNotFoundException extends RuntimeException
{
	/**
	 * Creates a new ResourceNotFoundException with the specified detail message.
	 * 
	 * @param message
	 *            the exception message
	 */
	public ResourceNotFoundException(String message)
	{
		super(message);
	}
}
