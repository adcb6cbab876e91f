/*
 * Reversible change to a node's flag. apply remembers the current flag and sets the configured
 * one, and revert writes the remembered value back and notifies the connector's listeners. Run
 * apply before revert; otherwise revert restores false.
 */
package app.overlay;

/// 设置节点标志，撤销时恢复原值并通知变更
final class StateToggle implements Reversible {

    private final ConnectionEnd target;
    private final boolean enabledFlag;

    /**
     * -- 保存初始
     */
    private boolean savedFlag;

    StateToggle(ConnectionEnd target) {
        // Defaults to clearing the flag.
        this(target, false);
    }

    StateToggle(ConnectionEnd target, boolean enabledFlag) {
        this.target = target;
        this.enabledFlag = enabledFlag;
    }

    @Override
    public void apply() {
        // 保存初始 -- 设置目标
        savedFlag = this.target.isFlagSet();
        this.target.setFlag(this.enabledFlag);
    }

    @Override
    public void revert() {
        this.target.setFlag(this.savedFlag);
        // 通知变更
        this.target.getConnector().getListeners().notifyChanged(this.target.getConnector());
    }

}
