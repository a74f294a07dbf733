/*
 * Flattens a Jackson JSON tree into one entry per scalar leaf, keyed by the path of field names
 * and array indexes that leads to it. getMap walks the tree depth-first with a single shared path
 * list, pushing onto it before each recursion and popping after. The props variants render those
 * keys dot-joined. For {"a":{"b":[true,"x"]}} the result is a.b.0=true and a.b.1=x.
 */
package com.nornetec.arielle.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class JsonFlattener
{
	public static Properties getProps(JsonNode jsonNode)
	{
		Properties props = new Properties();
		ImmutableMap<FlatKey, Object> map = getMap(jsonNode);
		for (Map.Entry<FlatKey, Object> e : map.entrySet())
			props.put(e.getKey().getPropsKey(), e.getValue().toString());
		return props;
	}

	public static String getPropsString(JsonNode jsonNode)
	{
		// Unlike getProps, this keeps the map's document order and writes raw key=value lines
		// without escaping.
		StringBuilder builder = new StringBuilder(1024);
		ImmutableMap<FlatKey, Object> map = getMap(jsonNode);
		for (Map.Entry<FlatKey, Object> e : map.entrySet())
		{
			builder.append(e.getKey().getPropsKey());
			builder.append('=');
			builder.append(e.getValue());
			builder.append('\n');
		}
		return builder.toString();
	}

	public static ImmutableMap<FlatKey, Object> getMap(JsonNode jsonNode)
	{
		ArrayList<String> currentPath = new ArrayList<>(20);
		ImmutableMap.Builder<FlatKey, Object> result = new ImmutableMap.Builder<>();
		handleNode(jsonNode, currentPath, result);
		return result.build();
	}

	private static void handleNode(JsonNode jsonNode, ArrayList<String> currentPath, ImmutableMap.Builder<FlatKey, Object> result)
	{
		switch (jsonNode.getNodeType())
		{
			case BOOLEAN:
			{
				// FlatKey.of copies the current path, so later pushes and pops on the shared list
				// do not change keys already stored. A scalar root gets an empty path.
				result.put(FlatKey.of(currentPath), jsonNode.booleanValue());
				break;
			}
			case STRING:
			{
				result.put(FlatKey.of(currentPath), jsonNode.textValue());
				break;
			}
			case NUMBER:
			{
				result.put(FlatKey.of(currentPath), jsonNode.numberValue());
				break;
			}
			case ARRAY:
				handleArray(jsonNode, currentPath, result);
				break;
			case OBJECT:
				handleObject(jsonNode, currentPath, result);
				break;
			// Null, missing and other node types add no entry, and empty arrays and objects add
			// none either.
			default:
				break;
		}
	}

	private static void handleArray(JsonNode jsonNode, ArrayList<String> currentPath, ImmutableMap.Builder<FlatKey, Object> result)
	{
		Iterator<JsonNode> iterator = jsonNode.elements();
		int i = 0;
		while (iterator.hasNext())
		{
			JsonNode element = iterator.next();
			currentPath.add(Integer.toString(i));
			handleNode(element, currentPath, result);
			currentPath.remove(currentPath.size() - 1);
			++i;
		}
	}

	private static void handleObject(JsonNode jsonNode, ArrayList<String> currentPath, ImmutableMap.Builder<FlatKey, Object> result)
	{
		Iterator<Map.Entry<String, JsonNode>> iterator = jsonNode.fields();
		while (iterator.hasNext())
		{
			Map.Entry<String, JsonNode> e = iterator.next();
			currentPath.add(e.getKey());
			handleNode(e.getValue(), currentPath, result);
			currentPath.remove(currentPath.size() - 1);
		}
	}
}
