/*
 * Sends each logging call to every planted tree. The companion Forest is itself a Tree, so it
 * offers the same v, d, i, w, e and wtf overloads. Its overrides skip Tree's formatting and pass
 * the raw arguments to each planted tree, so every tree applies its own isLoggable, tag and
 * format. plant adds to a locked list and publishes a fresh array copy, and the logging calls read
 * only that array, without locking. Trees are only ever added, and each call reaches them in
 * planting order.
 */
package com.raltatia.timber

/**
 * Logging facade. Calls go to every planted [Tree]; with none planted they are dropped.
 * Kotlin calls `Timber.d(...)` (or imports `Timber.Forest.d`); Java calls the same static methods.
 */
class Timber private constructor() {

    companion object Forest : Tree() {

        /**
         * Volatile so that a logging thread sees the newest array without taking the lock. A call
         * already iterating keeps the array it read, so a tree planted meanwhile gets only later
         * calls.
         */
        @Volatile
        private var treeArray = emptyArray<Tree>()
        /**
         * The list of record, touched only under its own lock; treeArray is the copy that logging
         * reads.
         */
        private val trees = ArrayList<Tree>()

        @JvmStatic fun plant(tree: Tree) {
            // Compared by identity: planted into itself, Forest would forward each call back to
            // itself without end.
            require(tree !== this) { "Cannot plant Timber into itself." }
            synchronized(trees) {
                trees.add(tree)
                // Copying on each plant costs once per tree, so the frequent logging calls neither
                // lock nor copy. Nothing rejects a duplicate, so a tree planted twice gets every
                // call twice.
                treeArray = trees.toTypedArray()
            }
        }

        /**
         * Arguments are passed unformatted, so d("%d cars", 3) is formatted by each tree in turn.
         * With no tree planted, forEach over the empty array does nothing.
         */
        @JvmStatic override fun v(message: String?, vararg args: Any?) = treeArray.forEach { it.v(message, *args) }
        @JvmStatic override fun v(message: String?, metadata: Map<String, Any?>?) = treeArray.forEach { it.v(message, metadata) }
        @JvmStatic override fun v(t: Throwable?, message: String?, vararg args: Any?) = treeArray.forEach { it.v(t, message, *args) }
        @JvmStatic override fun v(t: Throwable?, message: String?, metadata: Map<String, Any?>?) = treeArray.forEach { it.v(t, message, metadata) }
        @JvmStatic override fun v(t: Throwable?) = treeArray.forEach { it.v(t) }

        @JvmStatic override fun d(message: String?, vararg args: Any?) = treeArray.forEach { it.d(message, *args) }
        @JvmStatic override fun d(message: String?, metadata: Map<String, Any?>?) = treeArray.forEach { it.d(message, metadata) }
        @JvmStatic override fun d(t: Throwable?, message: String?, vararg args: Any?) = treeArray.forEach { it.d(t, message, *args) }
        @JvmStatic override fun d(t: Throwable?, message: String?, metadata: Map<String, Any?>?) = treeArray.forEach { it.d(t, message, metadata) }
        @JvmStatic override fun d(t: Throwable?) = treeArray.forEach { it.d(t) }

        @JvmStatic override fun i(message: String?, vararg args: Any?) = treeArray.forEach { it.i(message, *args) }
        @JvmStatic override fun i(message: String?, metadata: Map<String, Any?>?) = treeArray.forEach { it.i(message, metadata) }
        @JvmStatic override fun i(t: Throwable?, message: String?, vararg args: Any?) = treeArray.forEach { it.i(t, message, *args) }
        @JvmStatic override fun i(t: Throwable?, message: String?, metadata: Map<String, Any?>?) = treeArray.forEach { it.i(t, message, metadata) }
        @JvmStatic override fun i(t: Throwable?) = treeArray.forEach { it.i(t) }

        @JvmStatic override fun w(message: String?, vararg args: Any?) = treeArray.forEach { it.w(message, *args) }
        @JvmStatic override fun w(message: String?, metadata: Map<String, Any?>?) = treeArray.forEach { it.w(message, metadata) }
        @JvmStatic override fun w(t: Throwable?, message: String?, vararg args: Any?) = treeArray.forEach { it.w(t, message, *args) }
        @JvmStatic override fun w(t: Throwable?, message: String?, metadata: Map<String, Any?>?) = treeArray.forEach { it.w(t, message, metadata) }
        @JvmStatic override fun w(t: Throwable?) = treeArray.forEach { it.w(t) }

        @JvmStatic override fun e(message: String?, vararg args: Any?) = treeArray.forEach { it.e(message, *args) }
        @JvmStatic override fun e(message: String?, metadata: Map<String, Any?>?) = treeArray.forEach { it.e(message, metadata) }
        @JvmStatic override fun e(t: Throwable?, message: String?, vararg args: Any?) = treeArray.forEach { it.e(t, message, *args) }
        @JvmStatic override fun e(t: Throwable?, message: String?, metadata: Map<String, Any?>?) = treeArray.forEach { it.e(t, message, metadata) }
        @JvmStatic override fun e(t: Throwable?) = treeArray.forEach { it.e(t) }

        @JvmStatic override fun wtf(message: String?, vararg args: Any?) = treeArray.forEach { it.wtf(message, *args) }
        @JvmStatic override fun wtf(t: Throwable?, message: String?, vararg args: Any?) = treeArray.forEach { it.wtf(t, message, *args) }
        @JvmStatic override fun wtf(t: Throwable?) = treeArray.forEach { it.wtf(t) }

        /**
         * Never reached: Forest overrides every public Tree method, so Tree's private prepareLog,
         * the only caller of log, never runs for it.
         */
        override fun log(
            priority: Int,
            tag: String?,
            message: String,
            metadata: Map<String, Any>?,
            throwable: Throwable?
        ) {
            throw AssertionError() // Each call is handed to the planted trees instead.
        }
    }
}
