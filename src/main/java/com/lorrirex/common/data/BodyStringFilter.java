/*
 * Jackson mix-in that hides the bodyString property when applied to DataParam.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties({"bodyString"})
public class BodyStringFilter {

}
