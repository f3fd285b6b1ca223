/*
 * Stand-in for the MSA OAID SDK's native library (libmsaoaidsec), which InitManager loads at
 * start. Its Java side is the stand-in in stubs/java/com/bun/miitmdid; this library is empty and
 * only lets System.loadLibrary("msaoaidsec") succeed. build/android.sh compiles it into
 * target/native, which the tests and the start command have on java.library.path.
 */
