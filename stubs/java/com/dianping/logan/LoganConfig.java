// Stand-in for Logan (com.dianping.logan): where log files go, how long they are kept and how large
// they may grow. The key and IV are kept but unused: the stand-in writes plain text.
package com.dianping.logan;

public class LoganConfig {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long M = 1024L * 1024;

    String mCachePath;
    String mPathPath;
    long mMaxFile = 10 * M;
    long mDay = 7 * DAY;
    byte[] mEncryptKey16;
    byte[] mEncryptIv16;

    public static final class Builder {
        private final LoganConfig config = new LoganConfig();

        public Builder setCachePath(String cachePath) {
            config.mCachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            config.mPathPath = path;
            return this;
        }

        /** Maximum size of one day's file, in megabytes. */
        public Builder setMaxFile(long maxFile) {
            config.mMaxFile = maxFile * M;
            return this;
        }

        /** Number of days a file is kept. */
        public Builder setDay(long day) {
            config.mDay = day * DAY;
            return this;
        }

        public Builder setEncryptKey16(byte[] encryptKey16) {
            config.mEncryptKey16 = encryptKey16;
            return this;
        }

        public Builder setEncryptIV16(byte[] encryptIv16) {
            config.mEncryptIv16 = encryptIv16;
            return this;
        }

        public LoganConfig build() {
            return config;
        }
    }
}
