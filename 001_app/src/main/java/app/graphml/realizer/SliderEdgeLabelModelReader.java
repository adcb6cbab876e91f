/*
 * Reads a rotated slider edge label model and its model parameter from GraphML elements.
 * handleDeserialize routes each element by local name to one of two parsers. parseLabelModel
 * builds a RotatedSliderModel from the mode, distance, rotation, flipping, angle and
 * relative-distance attributes. parseParameter builds a NodeSpec from the segment, ratio and sign
 * attributes. Missing or malformed attributes fall back to zero or false instead of failing, so a
 * partial element still yields a result.
 */
package app.graphml.realizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationRequest;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializeListener;
import app.layout2.NodeSpec;
import app.layout2.RotatedSliderModel;

public class SliderEdgeLabelModelReader implements DeserializeListener {
    /**
     * Reads the rotated slider edge label model and its model parameter
     * from elements of the yFiles GraphML namespace.
     */
    public void handleDeserialize( DeserializationRequest request ) throws DeserializationException {
        Node node = request.getNode();
        // Only elements in this namespace are handled. Non-element nodes, other namespaces and
        // other local names leave the request without a result.
        if( node.getNodeType() == Node.ELEMENT_NODE && "http://www.yworks.com/xml/graphml".equals( node.getNamespaceURI() ) ) {
            String nodeName = node.getLocalName();
            if( "RotatedSliderEdgeLabelModel".equals( nodeName ) ) {
                request.setResult( parseLabelModel( node, request.getContext() ) );
            } else if( "RotatedSliderEdgeLabelModelParameter".equals( nodeName ) ) {
                request.setResult( parseParameter( node, request.getContext() ) );
            }
        }
    }

    protected Object parseParameter( Node element, DeserializationContext context ) {
        NamedNodeMap attributes = element.getAttributes();
        Node sideRatio = attributes.getNamedItem( "ratio" );
        // Defaults are ratio 0.0, segment 0 and invertingSign false.
        double sideRatioD = 0;
        if( null != sideRatio ) {
            try {
                sideRatioD = Double.parseDouble( sideRatio.getNodeValue() );
            } catch( NumberFormatException e ) {
                sideRatioD = 0.0;
            }
        }
        Node segment = attributes.getNamedItem( "segment" );
        int segmentI = 0;
        if( null != segment ) {
            try {
                segmentI = Integer.parseInt( segment.getNodeValue() );
            } catch( NumberFormatException e ) {
                segmentI = 0;
            }
        }
        Node inverting_sign = attributes.getNamedItem( "invertingSign" );
        boolean inverting_signB = false;
        if( null != inverting_sign ) {
            // Boolean.valueOf is true only for the text true in any letter case; other text, such
            // as yes or 1, gives false.
            inverting_signB = Boolean.valueOf( inverting_sign.getNodeValue() ).booleanValue();
        }
        // Arguments go in segment, ratio, sign order. For example, ratio 0.5 with segment x yields
        // NodeSpec(0, 0.5, false).
        return new NodeSpec(segmentI,sideRatioD,inverting_signB)
;    }

    protected Object parseLabelModel( Node node, DeserializationContext context ) {
        NamedNodeMap attributes = node.getAttributes();
        // The mode is parsed first because it is the constructor argument; an absent mode
        // attribute gives 0.
        byte mode_var = 0;
        Node mode = attributes.getNamedItem( "mode" );
        if( null != mode ) {
            mode_var = parseSliderMode( mode.getNodeValue() );
        }
        RotatedSliderModel model = new RotatedSliderModel(mode_var);
        // Each remaining attribute is parsed on its own and always passed to its setter, so a
        // missing attribute still sets its default of 0.0 or false on the model.
        Node distance = attributes.getNamedItem( "distance" );
        double distanceLabel = 0;
        if( null != distance ) {
            try {
                distanceLabel = Double.parseDouble( distance.getNodeValue() );
            } catch( NumberFormatException e ) {
                distanceLabel = 0.0;
            }
        }
        model.setDistance(distanceLabel);
        Node autoRotation = attributes.getNamedItem( "autoRotationEnabled" );
        boolean autoRotationBool = false;
        if( null != autoRotation ) {
            autoRotationBool = Boolean.valueOf( autoRotation.getNodeValue() ).booleanValue();
        }
        model.setAutoRotation(autoRotationBool);
        Node autoFlipping = attributes.getNamedItem( "autoFlippingEnabled" );
        boolean autoFlippingBool = false;
        if( null != autoFlipping ) {
            autoFlippingBool = Boolean.valueOf( autoFlipping.getNodeValue() ).booleanValue();
        }
        model.setAutoFlipping(autoFlippingBool);

        Node angle = attributes.getNamedItem( "angle" );
        double angleRad = 0;
        if( null != angle ) {
            try {
                angleRad = Double.parseDouble( angle.getNodeValue() );
            } catch( NumberFormatException e ) {
                angleRad = 0.0;
            }
        }
        model.setAngle(angleRad);

        Node distanceRelative = attributes.getNamedItem( "distanceRelativeToEdge" );
        boolean distanceRelativeBool = false;
        if( null != distanceRelative) {
            distanceRelativeBool = Boolean.valueOf( distanceRelative.getNodeValue() ).booleanValue();
        }
        model.setDistanceRelativeToEdge(distanceRelativeBool);
        return model;
    }

    /**
     * Matches the three mode names without regard to case, giving 0, 1 and 2; any other text is
     * parsed as a byte. For example, Side_Slider gives 1 and 2 gives 2, while 300 (beyond the byte
     * range) or foo throw NumberFormatException and end as 0.
     */
    private static byte parseSliderMode( String attrVal ) {
        byte sliderModelType = 0;
        String lowerCaseVal = attrVal.toLowerCase();
        try {
            if( "center_slider".equals( lowerCaseVal ) )
                return 0;
            if( "side_slider".equals( lowerCaseVal ) )
                return 1;
            if( "single_side_slider".equals( lowerCaseVal ) )
                return 2;
            sliderModelType = Byte.parseByte( attrVal );
        } catch( NumberFormatException e ) {
            sliderModelType = 0;
        }
        return sliderModelType;
    }
}
