package app.config;

/**
 * Settings of a search for several paths: how many paths at most, how many steps at most, and
 * the key of the graph attribute giving the length of each arc (null: every arc is 1 long).
 */
public class Options {
    private int maxPaths = 10;
    private int stepLimit = Integer.MAX_VALUE;
    private Object weightKey;

    public int getMaxPaths() {
        return maxPaths;
    }

    public void setMaxPaths(int maxPaths) {
        this.maxPaths = maxPaths;
    }

    public int getStepLimit() {
        return stepLimit;
    }

    public void setStepLimit(int stepLimit) {
        this.stepLimit = stepLimit;
    }

    public Object getWeightKey() {
        return weightKey;
    }

    public void setWeightKey(Object weightKey) {
        this.weightKey = weightKey;
    }
}
