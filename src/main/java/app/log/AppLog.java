package app.log;

import java.util.ArrayList;
import java.util.List;

public final class AppLog {
    /**
     * Shared empty array, so forest is never null and logging with nothing planted is a no-op.
     */
    private static final LogTree[] EMPTY_TREES = new LogTree[0];

    private static final List<LogTree> trees = new ArrayList<>();

    /**
     * Currently planted log trees, kept as an array for fast iteration.
     */
    static volatile LogTree[] forest = EMPTY_TREES;

    /**
     * A {@link LogTree} which delegates to all planted trees.
     */
    private static final LogTree broadcaster = new LogTree() {
        @Override
        public void info(String message, Object... args) {
            // The field is read once, so the loop runs over one consistent array even if forest is
            // swapped meanwhile.
            LogTree[] loggers = forest;

            for (LogTree tree : loggers) {
                tree.info(message, args);
            }
        }

        @Override
        public void error(Throwable t, String message, Object... args) {
            LogTree[] loggers = forest;

            for (LogTree tree : loggers) {
                tree.error(t, message, args);
            }
        }
    };

    public static void info(String message, Object... args) {
        broadcaster.info(message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        broadcaster.error(t, message, args);
    }


    /**
     * A facade for handling logging calls.
     */
    @SuppressWarnings("unused")
    public abstract static class LogTree {
        /**
         * ThreadLocal, so each thread reads only the tag value it set itself.
         */
        final ThreadLocal<String> tag = new ThreadLocal<>();

        /**
         * Log a message.
         *
         * @param message Message to log
         * @param args    Arguments to be formatted in the message
         */
        abstract public void info(String message, Object... args);


        abstract public void error(Throwable t, String message, Object... args);
    }

}
