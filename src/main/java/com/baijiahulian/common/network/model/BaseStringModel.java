/*
 * Holds a response body as raw text. NetworkClient builds this type directly instead of parsing
 * JSON when a caller asks for it.
 */
package com.baijiahulian.common.network.model;

public final class BaseStringModel implements ResponseModel {

    private String mResult = null;

    public BaseStringModel(String result) {
        this.mResult = result;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }

}
