package app.layout.organic;

import app.config.SeededRandom;

/**
 * The workers of a parallel run, each seeded from the pool's generator so that runs repeat.
 */
class WorkerPool {
    private final SeededRandom random;

    WorkerPool(long seed) {
        this.random = new SeededRandom(seed);
    }

    static SeededRandom getRandom(WorkerPool pool) {
        return pool.random;
    }
}
