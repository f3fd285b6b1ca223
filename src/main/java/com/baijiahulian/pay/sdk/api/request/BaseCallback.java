/*
 * Abstract ResultCallback with no members; RequestSender uses it for its login callback.
 */
package com.baijiahulian.pay.sdk.api.request;

public abstract class BaseCallback<Result> implements ResultCallback<Result> {
}
