package app.graph;

/**
 * Implemented by various decorators
 * which need to write data to the corresponding {@link LinkNode}.
 */
public interface DataAccessor
{

    /**
     * Keys are plain Objects. NodeDataMap casts them to LinkNode.
     */
    public void set(Object node, Object data);
    
    
    public void setInt(Object node, int data);
    
    
    /**
     * for storing {@link Double} values 
     * @param node
     * @param data
     */
    public void setDouble(Object node, double data);
    
    
    public void setBool(Object node, boolean data);

}
