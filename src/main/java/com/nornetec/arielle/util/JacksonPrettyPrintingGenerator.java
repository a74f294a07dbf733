/*
 * Serializes values through a given ObjectMapper into an in-memory byte buffer, using the pretty
 * printer from JacksonPrettyPrinterUtil, and returns the bytes either raw or as text. The
 * constructor creates the generator over the buffer. Each writeValue call appends one more value
 * to that same buffer.
 */
package com.nornetec.arielle.util;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class JacksonPrettyPrintingGenerator
{
	private final ObjectMapper mapper;
	private final ByteArrayOutputStream outputStream;

	private JsonGenerator jsonGenerator;

	public JacksonPrettyPrintingGenerator(ObjectMapper mapper)
	{
		this.mapper = mapper;
		this.outputStream = new ByteArrayOutputStream();

		initWithStringWriter();

		jsonGenerator.setPrettyPrinter(JacksonPrettyPrinterUtil.getPrettyPrinter());
	}

	private void initWithStringWriter()
	{
		try
		{
			// A generator created on an OutputStream writes UTF-8, which is why toString decodes
			// with UTF-8.
			jsonGenerator = mapper.getFactory().createGenerator(outputStream);
		} catch (IOException e)
		{
			throw new RuntimeException("Creating Jackson JsonGenerator failed", e);
		}
	}

	public void writeValue(Object data)
	{
		try
		{
			// Every failure, including the more specific Jackson exceptions caught before
			// IOException, is rethrown unchecked with the same message.
			mapper.writeValue(jsonGenerator, data);
		} catch (JsonGenerationException e)
		{
			throw new RuntimeException("Jackson writeValue failed", e);
		} catch (JsonMappingException e)
		{
			throw new RuntimeException("Jackson writeValue failed", e);
		} catch (IOException e)
		{
			throw new RuntimeException("Jackson writeValue failed", e);
		}
	}

	public byte[] toByteArray()
	{
		return outputStream.toByteArray();
	}

	@Override
	public String toString()
	{
		return new String(outputStream.toByteArray(), Charsets.UTF_8);
	}
}
