/*
 * Hands out one shared EstimatorManager, created only when getInstance first touches the nested
 * holder class.
 */
package com.syvafen.android.manager;

public class EstimatorManager {

    public static EstimatorManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {

        private static final EstimatorManager INSTANCE = new EstimatorManager();
    }
}
