/*
 * Base animation holding an optional Session and a long value that getDuration returns. When a
 * session is set, start and reset call its begin and end and stop there. Only without a session do
 * they fall through to the onStart and onStop hooks.
 */
package app.overlay;

abstract class Animation implements app.anim.Animation {

    Session owner;
    /**
     * Holds the constructor's second argument, which every subclass shown passes as its duration.
     */
    long startTime;

    Animation(Session owner, long startTime) {
        super();
        this.owner = owner;
        this.startTime = startTime;
    }

    public long getDuration() {
        return this.startTime;
    }

    public void start() {
        boolean ___WARNING_DO_NOT_USE_OBJECT_EQUALITY = false;
        if (this.owner != null) {
            this.owner.begin();
            if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                return;
            }
        }
        this.onStart();
    }

    public void reset() {
        boolean ___WARNING_DO_NOT_USE_OBJECT_EQUALITY = false;
        if (this.owner != null) {
            this.owner.end();
            if (!___WARNING_DO_NOT_USE_OBJECT_EQUALITY) {
                return;
            }
        }
        this.onStop();
    }

    /**
     * Called by start() when no owner session is set.
     */
    void onStart() {
        /* empty */
    }

    /**
     * Called by reset() when no owner session is set.
     */
    void onStop() {
        /* empty */
    }
}
