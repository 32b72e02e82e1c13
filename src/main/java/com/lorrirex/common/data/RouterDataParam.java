/*
 * Builds a request parameter whose body is a RouterBody carrying a server code, function code and
 * params map, which Jackson writes as servercode, functioncode and params. The constructor
 * installs that body, and the outer setters cast it back to forward values, so they assume
 * setBodyData has not replaced it with another type.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * 路由请求的参数：服务编码、功能编码和业务参数
 */
public class RouterDataParam extends DataParam {

	private static final long serialVersionUID = 2861375340117645126L;

	public RouterDataParam() {
		RouterBody routerBody = new RouterBody();
		setBodyData(routerBody);
	}

	public void setFounctionCode(String founctionCode) {
		((RouterBody) getBodyData()).setFounctionCode(founctionCode);
	}

	@Override
	public void setParams(Map<String, Object> value) {
		((RouterBody) getBodyData()).setParams(value);
	}

	public void setServerCode(String serverCode) {
		((RouterBody) getBodyData()).setServerCode(serverCode);
	}

	class RouterBody extends BodyData {

		private static final long serialVersionUID = -3176016845243386120L;

		String serverCode = "";
		String founctionCode = "";
		Map<String, Object> params = new HashMap<String, Object>();

		RouterBody() {
		}

		@JsonProperty("functioncode")
		public String getFounctionCode() {
			return founctionCode;
		}

		@JsonProperty("params")
		public Map<String, Object> getParams() {
			return params;
		}

		@JsonProperty("servercode")
		public String getServerCode() {
			return serverCode;
		}

		public void setFounctionCode(String founctionCode) {
			this.founctionCode = founctionCode;
		}

		public void setParams(Map<String, Object> params) {
			// The caller's map is stored by reference, so later changes to it appear in the
			// request.
			this.params = params;
		}

		public void setServerCode(String serverCode) {
			this.serverCode = serverCode;
		}

	}
}
