/*
 * Supplies a Jackson pretty printer whose object indentation puts each entry on a new line,
 * indented by two spaces per nesting level. Array indentation is left at the printer's default.
 */
package com.nornetec.arielle.util;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.IOException;

public class JacksonPrettyPrinterUtil
{
	public static final DefaultPrettyPrinter.Indenter NICE_INDENTER = new JacksonIndenter();

	public static DefaultPrettyPrinter getPrettyPrinter()
	{
		DefaultPrettyPrinter prettyPrinter = new DefaultPrettyPrinter();
		prettyPrinter.indentObjectsWith(NICE_INDENTER);
		return prettyPrinter;
	}

	private static class JacksonIndenter implements DefaultPrettyPrinter.Indenter
	{
		private static final char[] SPACES = new char[] { ' ', ' ' };

		@Override
		public boolean isInline()
		{
			// Returning false tells the printer that this indenter breaks lines rather than
			// staying inline.
			return false;
		}

		@Override
		public void writeIndentation(JsonGenerator jsonGenerator, int level) throws IOException, JsonGenerationException
		{
			// At level 2 this writes a newline followed by four spaces.
			jsonGenerator.writeRaw("\n");
			for (int i = 0; i < level; ++i)
			{
				jsonGenerator.writeRaw(SPACES, 0, SPACES.length);
			}
		}
	}
}
