/*
 * Callback that receives an EdgeChainLayout through its single visit method.
 */
package app.layout.orthogonal.partition;


public interface PairListener
{
	public void visit(EdgeChainLayout model);
}
