package app.table.editor;

/**
 * String-keyed option store. TextItemEditor forwards all three calls to its option group.
 */
public interface OptionNode {

    /**
     * get option
     */
    public Object getOption(String key);

    /**
     * clear option
     */
    public void clearOption(String key);

    /**
     * set option
     */
    public void setOption(String key, Object option);
}
