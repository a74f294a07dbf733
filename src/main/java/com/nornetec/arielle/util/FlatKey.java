/*
 * Holds a key path as an immutable list of components and renders it in two flat forms: dot-joined
 * for property keys and underscore-joined for XML-style keys. Equality and hashing use only the
 * path list. Keys built from a dotted string or from a component list therefore compare equal when
 * their components match, so they can serve as map keys.
 */
package com.nornetec.arielle.util;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

public class FlatKey
{
	/**
	 * Empty pieces are dropped, so "a..b." splits to [a, b].
	 */
	public static final Splitter OF_SPLITTER = Splitter.on(".").omitEmptyStrings();
	public static final Joiner PROPS_JOINER = Joiner.on(".");
	public static final Joiner XML_JOINER = Joiner.on("_");

	private final ImmutableList<String> path;

	public FlatKey(ImmutableList<String> path)
	{
		this.path = path;
	}

	public ImmutableList<String> getPath()
	{
		return path;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		boolean result = true;
		if (o == null || getClass() != o.getClass())
			result = false;
		else
		{
			FlatKey reportKey = (FlatKey) o;
			if (!path.equals(reportKey.path))
				result = false;
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return path.hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this).addValue(path).toString();
	}

	public static FlatKey of(String path)
	{
		return new FlatKey(ImmutableList.copyOf(OF_SPLITTER.split(path)));
	}

	public static FlatKey of(Iterable<String> pathComponents)
	{
		return new FlatKey(ImmutableList.copyOf(pathComponents));
	}

	public Object getPropsKey()
	{
		// For the path [a, b] this gives "a.b", while getXmlKey gives "a_b".
		return PROPS_JOINER.join(path);
	}

	public String getXmlKey()
	{
		return XML_JOINER.join(path);
	}
}
