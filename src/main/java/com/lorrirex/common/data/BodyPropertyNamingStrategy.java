/*
 * Jackson naming strategy that gives whichever body property survives the active DataParam mix-in
 * the JSON name "body", so the serialized request carries a single body field. Field, getter and
 * setter naming each ask convert first and fall back to the base class, which keeps the default
 * name, when convert returns null.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;

@SuppressWarnings("deprecation")
public class BodyPropertyNamingStrategy extends PropertyNamingStrategy {

	private static final long serialVersionUID = -4532097446472900780L;
	
	/**
	 * Returns "body" for bodyString when BodyDataFilter is the DataParam mix-in, and for bodyData
	 * when BodyStringFilter is. Any other name or mix-in gives null, which means keep the default.
	 * Example: with BodyDataFilter mixed in, bodyString is written as body and user stays user.
	 */
	private String convert(MapperConfig<?> config, String defaultname) {
		if (defaultname.equals("bodyString")
				&& config.findMixInClassFor(DataParam.class) == BodyDataFilter.class) {
			return "body";
		} else if (defaultname.equals("bodyData")
				&& config.findMixInClassFor(DataParam.class) == BodyStringFilter.class) {
			return "body";
		} else {
			return null;
		}
	}

	@Override
	public String nameForField(MapperConfig<?> config, AnnotatedField field,
			String defaultName) {
		String result = convert(config, defaultName);
		if (result == null) {
			result = super.nameForField(config, field, defaultName);
		}
		return result;
	}

	@Override
	public String nameForGetterMethod(MapperConfig<?> config,
			AnnotatedMethod method, String defaultName) {
		String result = convert(config, defaultName);
		if (result == null) {
			result = super.nameForGetterMethod(config, method, defaultName);
		}
		return result;
	}

	@Override
	public String nameForSetterMethod(MapperConfig<?> config,
			AnnotatedMethod method, String defaultName) {
		String result = convert(config, defaultName);
		if (result == null) {
			result = super.nameForSetterMethod(config, method, defaultName);
		}
		return result;
	}

}
