/*
 * Stand-in for the SDK's native library (libkarmagame-sdk.so), the project's own hidden part.
 * GameApplication loads it in its static block; JniInterface is plain Java, so this library
 * holds nothing: it exists so that System.loadLibrary("karmagame-sdk") finds it.
 */
