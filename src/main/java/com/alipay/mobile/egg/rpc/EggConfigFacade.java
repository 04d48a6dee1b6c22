package com.alipay.mobile.egg.rpc;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.service.annotation.OperationType;

/**
 * mPaaS RPC interface of the egg configs.
 */
public interface EggConfigFacade {
    /**
     * The latest configs when they are newer than the given version: {version, configs}; else only
     * {version}.
     */
    @OperationType("alipay.mobile.egg.config.pull")
    JSONObject pullConfigs(long version);
}
