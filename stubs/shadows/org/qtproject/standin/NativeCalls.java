package org.qtproject.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native player core and Qt's native side: the shadows in this folder send every
 * native call here, which prints it with its arguments on one line and keeps it for tests to read.
 */
public class NativeCalls {
    private static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static void record(String method, Object... args) {
        List<String> values = new ArrayList<String>();
        for (Object arg : args) {
            values.add(String.valueOf(arg));
        }
        String call = method + "(" + String.join(", ", values) + ")";
        System.out.println("native " + call);
        calls.add(call);
    }

    public static List<String> calls() {
        return calls;
    }

    /**
     * Waits up to millis for the call to arrive; true when it did.
     */
    public static boolean await(String call, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!calls.contains(call) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return calls.contains(call);
    }
}
