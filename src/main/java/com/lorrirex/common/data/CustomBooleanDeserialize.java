/*
 * Jackson deserializer that maps a JSON value to true only when its text is exactly "1". Any other
 * text, including "true" or "0", becomes false.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class CustomBooleanDeserialize extends JsonDeserializer<Boolean> {

	@Override
	public Boolean deserialize(JsonParser parser, DeserializationContext context)
			throws IOException {
		return "1".equals(parser.getText());
	}
}
