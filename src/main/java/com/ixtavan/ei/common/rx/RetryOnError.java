/*
 * Has the shape of an RxJava retryWhen handler: each error either becomes an emitted item, which
 * asks for a retry, or is passed on as the error.
 */
package com.ixtavan.ei.common.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import android.util.Log;

/**
 * @describe 异常重试
 */
public class RetryOnError implements Function<Observable<? extends Throwable>, ObservableSource<?>>{

  private final int maxRetries;
  /**
   * retryCount is never reset, so every stream using this instance shares the budget; with
   * maxRetries 2, errors one and two emit "1" and "2", and the third is re-emitted.
   */
  private int retryCount;

  public RetryOnError(int maxRetries) {
    this.maxRetries = maxRetries;
  }

  @Override
  public Observable<?> apply(Observable<? extends Throwable> throwableLx) throws Exception {
    return throwableLx.flatMap(throwable -> {
      if (++retryCount <= maxRetries) {
        Log.d("RetryWithFunction", "get error, retry count " + retryCount);
        return Observable.just(retryCount+"");
      }
      return Observable.error(throwable);
    });
  }
}
