package org.qtproject.testing;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the test JVM alive when the app's own code calls System.exit: the request is counted and
 * refused with a SecurityException. Exits asked for by anything else (the test runner) go through.
 */
public class ExitTrap extends SecurityManager {
    private static final AtomicInteger exits = new AtomicInteger();

    public static void install() {
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
    }

    public static int exits() {
        return exits.get();
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            if (frame.getClassName().startsWith("org.qtproject.aodingplayer.")
                    || frame.getClassName().startsWith("nova.android.playercore.")) {
                exits.incrementAndGet();
                System.out.println("System.exit(" + status + ") asked for by the app, refused in this JVM");
                throw new SecurityException("exit " + status);
            }
        }
    }
}
