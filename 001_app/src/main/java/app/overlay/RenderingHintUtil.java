/*
 * Static drawing helpers: public scratch buffers, and a quality level kept on each Graphics2D as a
 * rendering hint under a private key. raiseQuality and lowerQuality move that level up or down by
 * one step. Shape and text antialiasing are switched on when the new level is above 0 and off when
 * it is 0 or below.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class RenderingHintUtil {
    public static float[] floatBuffer2=new float[2];
    public static float[] floatBuffer6=new float[6];
    public static double[] doubleBuffer2=new double[2];
    public static Point2D scratchPoint=new Point2D.Double();
    public static AffineTransform scratchTransform=new AffineTransform();
    public static final double EPSILON=1.0E-6d;
    private static final RenderingHints.Key qualityKey=new QualityKey();
    private static final int DEFAULT_LEVEL=8;
    /**
     * Cache of 16 levels, from -8 to 7, each at index level + 8; levels outside that range are
     * made on demand.
     */
    private static final QualityLevel[] levels=new QualityLevel[2*DEFAULT_LEVEL];

    static {
        for (int i=0; i<levels.length; i++) {
            levels[i]=new QualityLevel(i-8);
        }
    }

    private RenderingHintUtil() {
    }

    /**
     * The rendering-hint key under which a graphics context keeps its quality level.
     */
    private static final class QualityKey extends RenderingHints.Key {
        QualityKey() {
            super(6002);
        }

        public boolean isCompatibleValue(Object val) {
            return val instanceof QualityLevel;
        }
    }

    /**
     * A quality level: raised above 0 turns antialiasing on, 0 or below turns it off.
     */
    private static final class QualityLevel {
        final int level;

        QualityLevel(int level) {
            this.level = level;
        }
    }

    public static void raiseQuality(Graphics2D text) {
        boolean debugFlag=ConnectionEnd.debugFlag;

        QualityLevel hint=(QualityLevel)text.getRenderingHint(qualityKey);
        update: {
            if (hint==null) {
                // With no level set yet, raising starts at level 1 (index 9), so antialiasing is
                // switched on.
                hint=levels[9];
                text.setRenderingHint(qualityKey, hint);
                if (!debugFlag) {
                    break update;
                }
            }
            // The index of the next level up. When it falls outside the cache, a new QualityLevel
            // is made.
            int i=8+hint.level+1;
            pick: {
                if (-1<i && i<levels.length) {
                    hint=levels[i];
                    if (!debugFlag) {
                        break pick;
                    }
                }
                hint=new QualityLevel(hint.level+1);
            }
            text.setRenderingHint(qualityKey, hint);
        }
        // Only a resulting level above 0 touches the hints; raising from -3 to -2 leaves them as
        // they were.
        if (hint.level>0) {
            text.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            text.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
    }

    public static void lowerQuality(Graphics2D text) {
        boolean debugFlag=ConnectionEnd.debugFlag;

        QualityLevel hint=(QualityLevel)text.getRenderingHint(qualityKey);
        update: {
            if (hint==null) {
                // With no level set yet, lowering starts at level -1 (index 7), so antialiasing is
                // switched off.
                hint=levels[7];
                text.setRenderingHint(qualityKey, hint);
                if (!debugFlag) {
                    break update;
                }
            }
            // Example: level 0 gives index 7, which holds level -1; level -8 gives -1, so a new
            // level -9 is made.
            int i=8+hint.level-1;
            pick: {
                if (-1<i && i<levels.length) {
                    hint=levels[i];
                    if (!debugFlag) {
                        break pick;
                    }
                }
                hint=new QualityLevel(hint.level-1);
            }
            text.setRenderingHint(qualityKey, hint);
        }
        // Only a resulting level of 0 or below touches the hints; lowering from 3 to 2 leaves
        // antialiasing as it was.
        if (hint.level<=0) {
            text.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            text.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }
    }

    public static ThreadLocal getThreadLocal() {
        return ScratchPool.CONTEXT;
    }
}
