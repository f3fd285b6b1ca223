/*
 * Base for network response models carrying code, msg, ts and rid; getResult returns null unless a
 * subclass overrides it.
 */
package com.baijiahulian.pay.sdk.api.model;

import com.baijiahulian.common.network.model.ResponseModel;

public abstract class BaseResultModel implements ResponseModel {

    public static final int CODE_SUCCESS = 0;

    public int code;
    public String msg;
    public long ts;
    public String rid;

    public Object getResult() {
        return null;
    }
}
