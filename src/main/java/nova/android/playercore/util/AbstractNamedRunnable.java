/*
 * Runnable base that gives the running thread a chosen name only while execute runs and then
 * restores the old name, plus helpers that join name parts into one name.
 */
package nova.android.playercore.util;

public abstract class AbstractNamedRunnable implements Runnable {
    private final String defaultName = "thread";
    private String threadName;

    public AbstractNamedRunnable(String threadName) {
        this.threadName = threadName;
    }

    public String getName() {
        return threadName;
    }

    public abstract void execute();

    @Override
    public void run() {
        String previousName = Thread.currentThread().getName();
        // A null or empty name becomes "thread", and the field keeps that value for later runs.
        if (null == threadName || threadName.length() == 0) {
            threadName = defaultName;
        }
        Thread.currentThread().setName(threadName);

        try {
            execute();
        } finally {
            // Runs even if execute throws, so a pooled thread never keeps a task's name.
            Thread.currentThread().setName(previousName);
        }
    }

    public static String makeThreadName(CharSequence joinChar, String... names) {
        StringBuilder threadName = new StringBuilder();
        for (String tempName : names) {
            threadName.append(tempName);
            threadName.append(joinChar);
        }
        // Drops the single trailing character, e.g. ("_", "a", "b") builds "a_b_" and returns
        // "a_b"; with no names the builder is empty and delete throws
        // StringIndexOutOfBoundsException.
        threadName.delete(threadName.length() - 1, threadName.length());
        return threadName.toString();
    }

    public static String makeThreadName(String... names) {
        return makeThreadName("_", names);
    }
}
