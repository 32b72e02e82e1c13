/*
 * Supplies the base message service with its processors: a new list holding a single
 * PullMessageProcessor bound to this service, built again on every call.
 */
package com.eltario.dfnapp.service;

import com.eltario.dfnapp.gcm.PullMessageProcessor;
import com.lorrirex.common.gcm.BaseMessageProcessor;
import com.lorrirex.common.gcm.BaseMessageService;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息拉取服务：登录后启动，定时向服务器拉取用户的消息（见PullMessageProcessor）
 */
public class DfnappGCMService extends BaseMessageService {

	@Override
	protected List<BaseMessageProcessor> getMessageProcessorList() {
		List<BaseMessageProcessor> processors = new ArrayList<BaseMessageProcessor>();
		processors.add(new PullMessageProcessor(this));
		return processors;
	}
}
