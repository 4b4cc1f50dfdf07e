/*
 * log reads the listener once; with none set, lines are dropped.
 */
package com.qingniu.qnble.utils;

/**
 * Stand-in for the maker's log hub: it holds one listener and hands it each line.
 */
public class QNExternalLogManager {
    private static final QNExternalLogManager INSTANCE = new QNExternalLogManager();

    private QNExternalLogListener listener;

    public interface QNExternalLogListener {
        void onLog(String log);
    }

    public static QNExternalLogManager getInstance() {
        return INSTANCE;
    }

    public void setQnExternalLogListener(QNExternalLogListener listener) {
        this.listener = listener;
    }

    public void log(String line) {
        QNExternalLogListener current = listener;
        if (current != null) {
            current.onLog(line);
        }
    }
}
