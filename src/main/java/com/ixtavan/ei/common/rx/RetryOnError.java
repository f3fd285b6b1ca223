package com.ixtavan.ei.common.rx;

import ab.a.d.g_2;
import ab.a.f_2;
import ab.a.i_2;

import android.util.Log;

/**
 * @describe 异常重试
 */
public class RetryOnError implements g_2<f_2<? extends Throwable>, i_2<?>>{

  private final int maxRetries;
  private int retryCount;

  public RetryOnError(int maxRetries) {
    this.maxRetries = maxRetries;
  }

  @Override
  public f_2<?> apply(f_2<? extends Throwable> throwableLx) throws Exception {
    return throwableLx.a(throwable -> {
      // The count lives on the instance and is never reset here, so with maxRetries 3 only the
      // first three errors take this branch.
      if (++retryCount <= maxRetries) {
        Log.d("RetryWithFunction", "get error, retry count " + retryCount);
        return f_2.a_(retryCount+"");
      }
      return f_2.a_(throwable);
    });
  }
}
