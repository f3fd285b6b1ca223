package com.baijiahulian.pay.sdk.api.model;

public class BooleanResultModel extends BaseResultModel {

    /** Set by RequestSender: whether the answer's code was 0. */
    public boolean isSuccess;
}
