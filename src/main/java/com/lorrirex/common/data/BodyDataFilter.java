/*
 * Jackson mix-in that hides the bodyData property when applied to DataParam.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties({"bodyData"})
public class BodyDataFilter {

}
