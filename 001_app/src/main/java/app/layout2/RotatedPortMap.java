/*
 * Exposes a delegate's port constraints with their side code remapped for the rotation the host
 * reports. Each lookup reads the constraint from the delegate, keeps its strong flag, and picks
 * one of two mapping tables depending on whether the host's usesPortSwap accepts that rotation.
 * Null constraints, side 0, unlisted side codes and unlisted rotations come back as the delegate's
 * own object.
 */
package app.layout2;

import app.config.AbstractFilter;
import app.graph.Attributes;

class RotatedPortMap extends AbstractFilter
{
    RotatedPortMap(
        RotationHost host,
        Attributes delegate)
    {
        this.host = host;
        this.delegate = delegate;
    }

    /**
     * Required method for the Attributes interface.
     */
    public Object get(Object element)
    {
        // The delegate must hold PortConstraint values or null for every key; any other type fails
        // the cast.
        PortConstraint result0 = (PortConstraint)delegate.get(element);
        if (result0 == null || result0.getSide() == 0)
        {
            return result0;
        }
        // The strong flag is copied into every remapped constraint, so only the side changes.
        boolean reflected = result0.isStrong();
        byte index = host.getRotation();
        // The swap table gives the plain table's result with codes 4 and 8 then exchanged; for
        // example, side 1 under ROTATION_90 maps plainly to 4 and so becomes 8 here.
        if (host.usesPortSwap(index))
        {
            switch (index)
            {
                case Rotation.ROTATION_90:
                {
                    switch (result0.getSide())
                    {
                        case 1:
                            return PortConstraint.create((byte) 8, reflected);
                        case 2:
                            return PortConstraint.create((byte) 4, reflected);
                        case 4:
                            return PortConstraint.create((byte) 2, reflected);
                        case 8:
                            return PortConstraint.create((byte) 1, reflected);
                    }
                    //$FALL-THROUGH$
                }
                // Reached from the case above only when the side is not 1, 2, 4 or 8; such a side
                // matches no case in the later switches either and ends at the return below
                // unchanged.
                case Rotation.ROTATION_270:
                {
                    switch (result0.getSide())
                    {
                        case 1:
                            return PortConstraint.create((byte) 4, reflected);
                        case 2:
                            return PortConstraint.create((byte) 8, reflected);
                        case 4:
                            return PortConstraint.create((byte) 1, reflected);
                        case 8:
                            return PortConstraint.create((byte) 2, reflected);
                    }
                    //$FALL-THROUGH$
                }
                case Rotation.ROTATION_180:
                {
                    switch (result0.getSide())
                    {
                        case 1:
                            return PortConstraint.create((byte) 2, reflected);
                        case 2:
                            return PortConstraint.create((byte) 1, reflected);
                        case 4:
                            // Here 4 and 8 stay put because the plain half-turn exchanges them and
                            // the swap exchanges them back.
                            return result0;
                        case 8:
                            return result0;
                    }
                    //$FALL-THROUGH$
                }
                // With the swap, even no rotation exchanges sides 4 and 8.
                case Rotation.ROTATION_0:
                {
                    switch (result0.getSide())
                    {
                        case 1:
                            return result0;
                        case 2:
                            return result0;
                        case 4:
                            return PortConstraint.create((byte) 8, reflected);
                        case 8:
                            return PortConstraint.create((byte) 4, reflected);
                    }
                }
            }
            return result0;
        }
        // Without the swap, ROTATION_0 has no case and a rotation byte outside the four constants
        // matches nothing, so both return the constraint unchanged.
        switch (index)
        {
            case Rotation.ROTATION_90:
            {
                switch (result0.getSide())
                {
                    case 1:
                        return PortConstraint.create((byte) 4, reflected);
                    case 2:
                        return PortConstraint.create((byte) 8, reflected);
                    case 4:
                        return PortConstraint.create((byte) 2, reflected);
                    case 8:
                        return PortConstraint.create((byte) 1, reflected);
                }
                //$FALL-THROUGH$
            }
            // These mappings undo the ROTATION_90 ones: 4 goes back to 1, 8 to 2, 2 to 4 and 1 to
            // 8.
            case Rotation.ROTATION_270:
            {
                switch (result0.getSide())
                {
                    case 1:
                        return PortConstraint.create((byte) 8, reflected);
                    case 2:
                        return PortConstraint.create((byte) 4, reflected);
                    case 4:
                        return PortConstraint.create((byte) 1, reflected);
                    case 8:
                        return PortConstraint.create((byte) 2, reflected);
                }
                //$FALL-THROUGH$
            }
            // The half-turn exchanges 1 with 2 and 4 with 8.
            case Rotation.ROTATION_180:
            {
                switch (result0.getSide())
                {
                    case 1:
                        return PortConstraint.create((byte) 2, reflected);
                    case 2:
                        return PortConstraint.create((byte) 1, reflected);
                    case 4:
                        return PortConstraint.create((byte) 8, reflected);
                    case 8:
                        return PortConstraint.create((byte) 4, reflected);
                }
                break;
            }
        }
        return result0;
    }

    private final RotationHost host;

    Attributes delegate;
}
