package mirira;

/**
 * The step {@link BendSimplifier} runs once it has put back and simplified the routes. Written from
 * that caller; nothing implements it yet.
 */
interface Finisher {
    void finish();
}
