package app.partition;

import app.graph.Node;

/**
 * Stores the DFS number and the completion number of each visited node.
 */
class DfsNumbering extends Delegate {

  private final int[] dfsNumbers;
  private final int[] compNumbers;

  DfsNumbering(int[] dfsNumbers, int[] compNumbers) {
    this.dfsNumbers = dfsNumbers;
    this.compNumbers = compNumbers;
  }

  /**
   * Both arrays are indexed by node index, so each needs at least graph.nodeCount() entries.
   */
  protected void assignNumbers(Node node, int number1, int number2) {
    dfsNumbers[node.getIndex()] = number1;
    compNumbers[node.getIndex()] = number2;
  }

}
