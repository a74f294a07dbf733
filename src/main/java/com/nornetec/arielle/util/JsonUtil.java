/*
 * Acts as the central JSON entry point, built around one shared Jackson ObjectMapper. That mapper
 * handles Guava and Joda types, the project's abstract type mappings and the SettingTemplate
 * deserialization module, and it parses leniently. Methods come in string and byte forms, compact
 * or pretty-printed, and they differ in how they fail. serialize and deserialize(String, Class)
 * log and return a fallback, while the rest wrap failures in RuntimeException. Pretty output goes
 * through a fresh JacksonPrettyPrintingGenerator on each call.
 */
package com.nornetec.arielle.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.structure.impl.BenchmarkTestImpl;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.google.common.io.ByteSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtil
{

	private static final Logger log = LoggerFactory.getLogger(JsonUtil.class);

	/**
	 * Built once in the static initializer and reused by every method that takes no mapper of its
	 * own.
	 */
	private static final ObjectMapper mapperInstance;

	static
	{
		mapperInstance = getCommonMapper();
	}

	/**
	 * Each call returns a new, separately configured mapper, so callers may change it without
	 * affecting the shared one.
	 */
	public static ObjectMapper getCommonMapper()
	{
		ObjectMapper commonMapper = new ObjectMapper();
		commonMapper.registerModule(new GuavaModule());
		commonMapper.registerModule(new JodaModule());
		SimpleModule module = new SimpleModule();
		// Lets JSON declared as these interface types deserialize into the concrete classes.
		module.addAbstractTypeMapping(BenchmarkTest.class, BenchmarkTestImpl.class);
		module.addAbstractTypeMapping(WorkloadSetType.class, WorkloadSetTypeEnum.class);
		commonMapper.registerModule(module);
		commonMapper.registerModule(SettingTemplate.getDeserializationModule());
		// Input may contain comments, single-quoted strings and unquoted field names.
		commonMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		commonMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		commonMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		return commonMapper;
	}

	public static final String JSON_FILE_SUFFIX = ".json";

	public static String serialize(Object sourceObject)
	{
		String json;
		try
		{
			json = mapperInstance.writeValueAsString(sourceObject);
		} catch (IOException ioe)
		{
			log.error("serialize failed: {}", ioe);
			// On failure the error is logged and the empty object "{}" is returned instead of
			// throwing.
			json = "{}";
		}
		return json;
	}

	public static <T> T deserialize(String sourceString, Class<T> typeReference)
	{
		T result = null;
		try
		{
			result = mapperInstance.readValue(sourceString, typeReference);
		} catch (IOException e)
		{
			// Failures are logged together with the input text and null is returned, so callers
			// must handle null.
			log.error("deserialize failed: {}", sourceString);
		}
		return result;
	}

	public static <T> T deserializeOrThrow(InputStream source, Class<T> typeReference)
	{
		try
		{
			return mapperInstance.readValue(source, typeReference);
		} catch (IOException ioe)
		{
			// Unlike deserialize(String, Class), a parse failure throws, naming the target type
			// and the stream in the message.
			throw new RuntimeException("deserialize of " + typeReference + " failed from " + source, ioe);
		}
	}

	public static String serializeObjectToPrettyJsonString(Object object)
	{
		return serializeObjectToPrettyJsonString(mapperInstance, object);
	}

	public static byte[] serializeObjectToPrettyJsonBytes(Object object)
	{
		return serializeObjectToPrettyJsonBytes(mapperInstance, object);
	}

	/**
	 * Accepts any mapper, so callers can pretty-print with a configuration other than the shared
	 * one.
	 */
	public static String serializeObjectToPrettyJsonString(ObjectMapper objectMapper, Object object)
	{
		final JacksonPrettyPrintingGenerator generator = new JacksonPrettyPrintingGenerator(objectMapper);
		generator.writeValue(object);
		return generator.toString();
	}

	public static byte[] serializeObjectToPrettyJsonBytes(ObjectMapper objectMapper, Object object)
	{
		final JacksonPrettyPrintingGenerator generator = new JacksonPrettyPrintingGenerator(objectMapper);
		generator.writeValue(object);
		return generator.toByteArray();
	}

	public static String serializeObjectToJsonString(Object object)
	{
		try
		{
			return mapperInstance.writeValueAsString(object);
		} catch (JsonProcessingException e)
		{
			throw new RuntimeException("Failed to generate JSON from " + object, e);
		}
	}

	public static byte[] serializeObjectToJsonBytes(Object object)
	{
		// JsonProcessingException is caught before its superclass IOException, and both are
		// wrapped into the same RuntimeException.
		try (final ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
		{
			mapperInstance.writeValue(outputStream, object);
			return outputStream.toByteArray();
		} catch (JsonProcessingException e)
		{
			throw new RuntimeException("Failed to generate JSON from " + object, e);
		} catch (IOException e)
		{
			throw new RuntimeException("Failed to generate JSON from " + object, e);
		}
	}

	/**
	 * Deserializes the bytes from the byte source. Closes the opened stream when done.
	 * 
	 * @param resultClass
	 * @param byteSource
	 */
	public static <T> T deserialize(Class<T> resultClass, ByteSource byteSource)
	{
		try (InputStream inputStream = byteSource.openBufferedStream())
		{
			return mapperInstance.readValue(inputStream, resultClass);
		} catch (IOException e)
		{
			// Any I/O or parse failure is rethrown unchecked, naming the target class and the
			// source.
			throw new RuntimeException("Reading " + resultClass + " json from " + byteSource, e);
		}
	}

	/**
	 * Deserializes the bytes from the byte source. Closes the opened stream when done.
	 * 
	 * @param typeRef
	 * @param byteSource
	 */
	public static <T> T deserialize(TypeReference<T> typeRef, ByteSource byteSource)
	{
		// The TypeReference form carries generic type arguments, such as a list of some model
		// type, that a Class cannot express.
		try (InputStream inputStream = byteSource.openBufferedStream())
		{
			return mapperInstance.readValue(inputStream, typeRef);
		} catch (IOException e)
		{
			throw new RuntimeException("Reading " + typeRef + " json from " + byteSource, e);
		}
	}
}
