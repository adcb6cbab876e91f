package app.layout.organic;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.MultiStageLayouter;

/**
 * Places the nodes by a spectral embedding: the coordinates are taken from two
 * eigenvectors of the weighted graph Laplacian and scaled to the preferred edge length.
 */
class StressLayout extends MultiStageLayouter {
  
  /**
   * These fields are set by acceptGraph and cleared by releaseGraph, so one instance handles one
   * graph at a time.
   */
  private LayoutGraph graph;
  // helper, reusable variables
  private int nodeCount;

  public double getEdgeLength() {
    return edgeLength;
  }

  public void setEdgeLength(double edgeLength) {
    this.edgeLength = edgeLength;
  }

  private double edgeLength = 80.0;

  /**
   * Instantiates a new layout stage with a preferred edge length of 80.0.
   */  
  public StressLayout() {
  }
  
  
  /**
   * Returns always true.
   * 
   * @see app.layout2.MultiStageLayouter#needsPreparation(LayoutGraph)
   */
  public boolean needsPreparation(LayoutGraph graph) {
    // Always true, so prepareGraph runs for every graph.
    return true;
  }

	/**
	 * Packed lower triangle: entry (row r, column c <= r) sits at c + r(r+1)/2. For n = 3 the
	 * order is (0,0), (1,0), (1,1), (2,0), (2,1), (2,2).
	 */
	private void buildLaplacian(float[] laplacian, float[] weights) {
    // translate the layout into a Laplacian matrix
    // stored as a packed lower triangular matrix
    for (NodeIterator nodes = graph.getNodes(); nodes.hasCurrent(); nodes.next()) {
      Node source = nodes.node();
      final int sourceIndex = source.getIndex();
      float degree = 0;
      // self-loops are ignored

      for (Arc arc = source.getFirstIn(); arc != null; arc = arc.getNextTarget()) {
        // note arc direction
        int targetIndex = arc.getSource().getIndex();          
        // The strict comparisons skip self-loops. An in-arc only counts towards the degree: its
        // off-diagonal entry is written once, at its source's out-arcs below.
        if (sourceIndex < targetIndex) {
          degree++;
        } else if(sourceIndex > targetIndex) {
          degree++;
        }
      }
      
      for (Arc arc = source.getFirstOut(); arc != null; arc = arc.nextOut()) {
        // note arc direction
        int targetIndex = arc.getTarget().getIndex();          
        // The strict comparisons keep every off-diagonal write away from the diagonal. This is
        // why the diagonal can be assigned below instead of accumulated.
        if (sourceIndex < targetIndex) {
          degree++;
          
          // source < target
          laplacian[sourceIndex+((targetIndex*(targetIndex+1))/2)] -= 1;
        } else if(sourceIndex > targetIndex) {
          degree++;
          
          // store edge backwards in matrix
          laplacian[(targetIndex)+((sourceIndex*(sourceIndex+1))/2)] -= 1;
        }
      }
      
      // diagonal holds the degree
      laplacian[sourceIndex + (sourceIndex*(sourceIndex+1))/2] = degree;
      // and new node weight
      weights[sourceIndex] = 1+(source.getDegree()/3);
    }
	}
  
	/**
   * Calculates the two eigenvectors of the weighted Laplacian that follow the
   * trivial one, using deflated power iteration.
	 * @param laplacian the Laplacian as packed lower triangular matrix
	 * @param weights the node weights
	 * @return the two eigenvectors, scaled back by the node weights
	 */
	private double[][] computeSpectrum(float[] laplacian, float[] weights) {
    int i; int j; int k;
    
    // calculate eigenvectors through some ugly numerics
    float s;
    float st;
    double sum;
    final int n = weights.length;
    // D holds the square roots of the weights, and A becomes L scaled by 1/(D[row]*D[col]).
    final float[] D = new float[n];
    for (i=n-1;i>=0;i-=1) {
      D[i] = (float) Math.sqrt(weights[i]);
}
    // scale the Laplacian by the node weights
    final float[] A = new float[laplacian.length];
    for (i=j=0;i<n;i+=1) {
      for (k=0;k<=i;k+=1) {
        A[j] = laplacian[j]/(D[i]*D[k]);
        j+=1;
}
}
    // bound the largest eigenvalue by the largest row sum
    s = 0;
    // The largest row sum of absolute values bounds every eigenvalue of A from above.
    for (i=0;i<n;i+=1) {
      st = 0.0f;
      for (j=0;j<i;j+=1) {
        st += Math.abs(A[j+(i*(i+1))/2]);
}
      st += A[i+(i*(i+1))/2];
      for (j=i+1;j<n;j+=1) {
        st += Math.abs(A[i+((j*(j+1))/2)]);
}
      if (st>s) {
        s = st;
}
    }
    // replace the matrix by s*I - A, so the smallest eigenvalues of A become the largest
    for (i=j=0;i<n;i+=1) {
      for (k=0;k<i;k+=1) {
        A[j] = -A[j];
        j+=1;
      }
      A[j] = s - A[j];
      j+=1;
    }
    
    // D, normalized to unit length, serves as the trivial eigenvector and is projected out on
    // every pass.
    final double[] v2 = new double[n];
    for (sum=0,i=n-1;i>=0;i-=1) {
      sum+=(v2[i] = D[i])*v2[i];
}
    // eigenvector of the trivial eigenvalue, normalized
    final double v2sInv = 1/Math.sqrt(sum);
    for (i=n-1;i>=0;i-=1) {
      v2[i] *= v2sInv;
}
    
    final double[] v3 = new double[n];
    for (sum=0,i=n-1;i>=0;i-=1) {
      // The start vector is random, so repeated runs can give different, for instance mirrored,
      // layouts.
      sum+=(v3[i] = D[i]*Math.abs(Math.random()))*v3[i];
}
    final double v3sInv = 1/Math.sqrt(sum);
    for (i=n-1;i>=0;i-=1) {
      v3[i] *= v3sInv;
}

    final double [] v = new double[n];
    final double [] tempVector = new double[n];
    
    double svv; int a; int b; double sl2; double sl3;
    // Iterates until successive unit vectors have a dot product within 1e-7 of 1, for at most 1001
    // passes.
    k = 1000;
    do {
      System.arraycopy(v3,0,v,0,n);
      // remove the trivial eigenvector
      for (i=n-1,svv=0.0;i>=0;i-=1) {
        svv += v2[i]*v3[i];
}
      for (i=n-1;i>=0;i-=1) {
        v3[i] -= v2[i]*svv;
}
      System.arraycopy(v3,0,tempVector,0,n);
      
      // matrix * vector
      for (s=0,i=0,j=0;i<n;i+=1) {
        // Row i's entries up to the diagonal are contiguous from i(i+1)/2. The rest of the row is
        // read down column i at i + b(b+1)/2, with a step of b + 1. For example, i = 1 reads 1, 2,
        // then 4, 7.
        j += i;
        for (a=j,b=0,st=0;b<=i;a+=1,b+=1) {
          st += tempVector[b]*A[a];
}
        for (a+=i,b=i+1;b<n;a+=b+1,b+=1) {
          st += tempVector[b]*A[a];
}
        v3[i] = st;
        // s is reused as the squared norm, because the shift value is no longer needed once A is
        // shifted.
        s += st*st;
      }
      
      sl3 = 1.0/Math.sqrt(s);
      sl2 = 0;
      for (b=n-1;b>=0;b-=1) {
        v3[b] *= sl3;
        sl2 += v3[b]*v[b];
      }
    } while (((1-sl2)>1.0e-7) && (k--> 0));

    final double[] v4 = new double[n];
    for (sum=0,i=n-1;i>=0;i-=1) {
      sum+=(v4[i] = D[i]*Math.abs(Math.random()))*v4[i];
}
    final double v4sInv = 1/Math.sqrt(sum);
    for (i=n-1;i>=0;i-=1) {
      v4[i] *= v4sInv;
}

    k = 1000;
    do {
      System.arraycopy(v4,0,v,0,n);
      // remove the trivial eigenvector and the one found before
      for (i=n-1,svv=0.0;i>=0;i-=1) {
        svv += v2[i]*v4[i];
}
      for (i=n-1,sl3=0.0;i>=0;i-=1) {
        sl3 += v3[i]*v4[i];
}
      for (i=n-1;i>=0;i-=1) {
        // Gram-Schmidt against v2 and the unit vector v3 keeps v4 orthogonal to both, so it
        // converges to the next eigenvector.
        v4[i] -= v2[i]*svv + v3[i]*sl3;
}
      
      System.arraycopy(v4,0,tempVector,0,n);
      
      // matrix * vector
      for (s=0,i=0,j=0;i<n;i+=1) {
        j += i;
        for (a=j,b=0,st=0;b<=i;a+=1,b+=1) {
          st += tempVector[b]*A[a];
}
        for (a+=i,b=i+1;b<n;a+=b+1,b+=1) {
          st += tempVector[b]*A[a];
}
        v4[i] = st;
        s += st*st;
      }
      
      sl3 = 1.0/Math.sqrt(s);
      sl2 = 0;
      for (b=n-1;b>=0;b-=1) {
        v4[b] *= sl3;
        sl2 += v4[b]*v[b];
      }
    } while (((1-sl2)>1.0e-7) && (k--> 0));
      
    // undo the weight scaling
    for (j=n-1;j>=0;j-=1) {
      // Dividing by D maps the vectors from the scaled problem back to node coordinates.
      v3[j] /= D[j]; v4[j] /= D[j];
    }
    
    double[][]spectrum = new double[2][];
    spectrum[0] = v3;
    spectrum[1] = v4;
    return spectrum;
	}
  
  /**
   * @see app.layout2.MultiStageLayouter#prepareGraph(LayoutGraph)
   */
  public void prepareGraph(LayoutGraph graph) {
    if(!acceptGraph(graph)) {
      return;
    }
    
    // Every node index must be below getDimension(), since it addresses both arrays. Storage grows
    // quadratically, e.g. 1000 gives 500500 floats.
    final float[] laplacian = new float[(nodeCount*(nodeCount+1))/2];
    final float[] weights = new float[nodeCount];
    buildLaplacian(laplacian, weights);
    final double[][] spectrum = computeSpectrum(laplacian, weights);
    final double[] v2 = spectrum[0];
    final double[] v3 = spectrum[1];

    // apply to layout
    LayoutUtil.clearBends(graph);
    double totalEdgeLength = 0;
    for(ArcIterator aCursor = graph.getArcs(); aCursor.hasCurrent(); aCursor.next()) {
      Arc arc = aCursor.edge();
      final int source = arc.getSource().getIndex();
      final int target = arc.getTarget().getIndex();
      final double dx = v2[source] - v2[target];
      final double dy = v3[source] - v3[target];
      totalEdgeLength += Math.sqrt(dx*dx+dy*dy);
    }
    // Without arcs the scale is edgeLength/600, e.g. 80/600, about 0.133.
    double avgEdgeLength = 600;  
    if (graph.edgeCount()> 0) {
      avgEdgeLength = totalEdgeLength / graph.edgeCount();
    }   
    // If all arc endpoints coincide, the average is zero and the coordinates stay unscaled.
    double scale = avgEdgeLength > 0 ? (edgeLength / avgEdgeLength) : 1;
    for (NodeIterator nodes = graph.getNodes(); nodes.hasCurrent(); nodes.next()) {
      int index = nodes.node().getIndex();
      final double layoutX = v2[index]*scale;
      final double layoutY = v3[index]*scale;
      graph.setNodeCenterXY(nodes.node(), layoutX, layoutY);
    }
    
    releaseGraph();
  }

  private boolean acceptGraph(LayoutGraph graph) {
    // A null graph, or one with fewer than three nodes, returns before any node is moved.
    if(graph == null || graph.getNodeCount() < 3) {
      return false;
    }
    this.graph = graph;
    this.nodeCount = graph.nodeCount();
    
    return true;
  }
  
  private void releaseGraph() {
    graph = null;
    nodeCount = 0;
  }
}
