/*
 * Holds a double value together with an int order.
 */
package app.graph.route;

class ScoredIndex {
    double value;
    int order;
    
    ScoredIndex(double value, int order){
        this.value = value;
        this.order = order;
    }
}
