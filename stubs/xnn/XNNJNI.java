/*
 * Stand-in for the xNN native inference library (outside code that can't be had, JNI): init hands
 * out a handle when the model file is there and 0 when it is not; nothing is loaded.
 */
package xnn;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class XNNJNI {
    private static final String TFLITE_PREFIX = "TFLITE|";
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    public static long init(String modelPath) {
        String path = modelPath != null && modelPath.startsWith(TFLITE_PREFIX)
                ? modelPath.substring(TFLITE_PREFIX.length()) : modelPath;
        return path != null && new File(path).isFile() ? NEXT_HANDLE.getAndIncrement() : 0L;
    }

    public static long initWithConfiger(String modelPath, String config) {
        return init(modelPath);
    }

    public static void release(long handle) {
    }
}
