package org.qtproject.testing;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Reads the device log that the stand-ins in stubs/bin append their calls to (DEVICE_LOG).
 */
public class DeviceLog {
    private static final Path LOG = Paths.get(System.getenv("DEVICE_LOG"));

    /**
     * Waits up to millis for the line to be logged; true when it was.
     */
    public static boolean await(String line, long millis) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (Files.exists(LOG) && Files.readAllLines(LOG).contains(line)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
