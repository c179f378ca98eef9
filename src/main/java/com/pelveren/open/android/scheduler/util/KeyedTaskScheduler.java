/*
 * Runs tasks on the main thread after a delay, grouping them under a string key so that one cancel
 * drops every pending task that shares the key. Each keyed schedule takes a reference on the key's
 * Token and posts the task with that Token as its message token. The overriding dispatchMessage
 * runs the task and then drops the reference, and the map entry goes away when the count reaches
 * zero. Cancel removes the entry and every queued message tagged with its Token.
 */
package com.pelveren.open.android.scheduler.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class KeyedTaskScheduler {

    // Posted runnables never reach handleMessage, so the token is released in dispatchMessage.
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            Runnable callback = msg.getCallback();
            // Only messages carrying a Token are released here; tasks posted with the empty key
            // have no token and fall through to the default dispatch.
            if (callback != null && msg.obj instanceof Token) {
                callback.run();
                KeyedTaskScheduler.release((Token) msg.obj);
            } else {
                super.dispatchMessage(msg);
            }
        }
    };

    /**
     * Maps each key to its live Token; every read and write locks on this map itself.
     */
    private static final Map<String, Token> tokens = new HashMap<>();

    private KeyedTaskScheduler() {
    }

    public static void release(Token token) {
        unref(token);
    }

    private static Token acquire(String key) {
        synchronized (tokens) {
            Token token = tokens.get(key);
            if (token == null) {
                token = new Token(key);
                tokens.put(key, token);
            }

            // Counts one queued task per schedule call; two schedules under the same key give
            // refCount 2, and the entry survives until both have run.
            ++token.refCount;

            return token;
        }
    }

    /**
     * @param key   for cancel task
     * @param r     task
     * @param delay the delay time
     */
    public static void schedule(String key, Runnable r, long delay) {
        // The empty key skips the token, so tasks posted with it cannot be cancelled through
        // cancel.
        if ("".equals(key)) {
            mainHandler.postDelayed(r, delay);
            return;
        }
        long scheduleTime = SystemClock.uptimeMillis() + delay;
        mainHandler.postAtTime(r, acquire(key), scheduleTime);
    }

    /**
     * @param key for cancel task
     */
    public static void cancel(String key) {
        Token token;
        synchronized (tokens) {
            token = tokens.remove(key);
        }
        if (token == null) {
            return;
        }
        mainHandler.removeCallbacksAndMessages(token);
    }

    private static void unref(final Token token) {
        synchronized (tokens) {
            // Removing first and then restoring a different token stops the last release of an old
            // Token from dropping a newer Token made for the same key after a cancel.
            if (--token.refCount == 0) {
                String key = token.key;
                Token foundToken = tokens.remove(key);
                if (foundToken != token) {
                    tokens.put(key, foundToken);
                }
            }
        }
    }

    public final static class Token {
        public final String key;
        public int refCount = 0;

        private Token(String key) {
            this.key = key;
        }
    }
}
