/*
 * Callback that receives a Snapshot through its single method.
 */
package app.geometry.triangulation;

public interface ResultListener
{
    void onResult(Snapshot snapshot);
}
