/*
 * Routes log calls to every registered Tree. Each static method delegates to the private broadcast
 * tree, which loops over trees and calls the same level on each one, so with no trees added,
 * logging does nothing. addTree appends a tree and, for MarkerTree instances, also records its
 * list index in treeFlags.
 */
package com.quaderia.sdk.internal.log;

import android.util.SparseBooleanArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {
    public static void debug(String message, Object... args) {
        broadcast.debug(message, args);
    }

    public static void error(Throwable e, String message, Object... args) {
        broadcast.error(e, message, args);
    }

    public static void info(String message, Object... args) {
        broadcast.info(message, args);
    }

    public static void warn(String message, Object... args) {
        broadcast.warn(message, args);
    }

    public static void verbose(String message, Object... args) {
        broadcast.verbose(message, args);
    }

    /**
     * The index comes from trees.size() before the add, so it equals the new tree's position: with
     * two trees present, a MarkerTree lands at index 2 and treeFlags gets 2 mapped to true.
     */
    public static void addTree(Tree tree) {
        // Remember the positions of marker trees in the list
        if(tree instanceof MarkerTree)
            treeFlags.append(trees.size(), true);
        trees.add(tree);
    }

    /**
     * CopyOnWriteArrayList lets broadcast loop over a snapshot, so a tree added while a message is
     * being logged does not break that loop.
     */
    static final List<Tree> trees = new CopyOnWriteArrayList<Tree>();
    static final SparseBooleanArray treeFlags = new SparseBooleanArray();
    private static final Tree broadcast = new Tree() {
        @Override public final void debug(String message, Object... args) {
            for(Tree tree : trees)
                tree.debug(message, args);
        }

        @Override public final void error(Throwable e, String message, Object... args) {
            for(Tree tree : trees) {
                tree.error(e, message, args);
            }
        }

        @Override public final void info(String message, Object... args) {
            for(Tree tree : trees)
                tree.info(message, args);
        }

        @Override public final void warn(String message, Object... args) {
            for(Tree tree : trees)
                tree.warn(message, args);
        }

        @Override
        public final void verbose(String message, Object... args) {
            for(Tree tree : trees)
                tree.verbose(message, args);
        }
    };

    public static interface Tree {
        public void debug(String message, Object... args);
        public void error(Throwable e, String message, Object... args);
        public void info(String message, Object... args);
        public void warn(String message, Object... args);
        public void verbose(String message, Object... args);
    }

    /**
     * Discards every message; debug and error are final, while info, warn and verbose can still be
     * overridden by subclasses.
     */
    public static class NoopTree implements Tree {
        @Override public final void debug(String message, Object... args) {

        }

        @Override public final void error(Throwable e, String message, Object... args) {

        }

        @Override
        public void info(String message, Object... args) {
        }

        @Override
        public void warn(String message, Object... args) {
        }

        @Override
        public void verbose(String message, Object... args) {
        }
    }

    /**
     * Adds no methods. It only tags a tree so addTree(Tree) records its index in treeFlags.
     */
    public static interface MarkerTree extends Tree {}
}
