// Stand-in for ByteDance AppLog (com.bytedance.applog): encrypts a report before upload.
package com.bytedance.applog.encryptor;

public interface IEncryptor {
    byte[] encrypt(byte[] data, int length);
}
