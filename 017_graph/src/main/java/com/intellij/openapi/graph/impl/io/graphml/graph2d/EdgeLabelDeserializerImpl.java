/*
 * Adapts an edge-label deserializer delegate and five nested helper delegates to the public
 * deserializer interfaces. The outer class and four of the nested ones each take a deserialization
 * event, convert it to the delegate event type with GraphBase.unwrap and forward it, so all
 * handling happens in the delegate. The nested configuration factory instead takes an edge label,
 * a DOM node and a parse context; it unwraps the label and the context but passes the DOM node as
 * it is. Each instance holds only its own delegate, which is also passed to the GraphBase
 * constructor.
 */
package com.intellij.openapi.graph.impl.io.graphml.graph2d;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.graphml.graph2d.EdgeLabelDeserializer;
import com.intellij.openapi.graph.io.graphml.input.DeserializationEvent;
import com.intellij.openapi.graph.io.graphml.input.GraphMLParseContext;
import com.intellij.openapi.graph.view.EdgeLabel;

import graph.view.EdgeLabelDelegate;
import graph.io.graphml.graph2d.ConfigurationFactoryDelegate;
import graph.io.graphml.graph2d.EdgeLabelDeserializerDelegate;
import graph.io.graphml.graph2d.PreferredPlacementDescriptorDeserializerDelegate;
import graph.io.graphml.graph2d.RotatedDiscreteEdgeLabelModelDeserializerDelegate;
import graph.io.graphml.graph2d.RotatedSliderEdgeLabelModelDeserializerDelegate;
import graph.io.graphml.graph2d.SmartEdgeLabelModelDeserializerDelegate;
import graph.io.graphml.input.DeserializationEventDelegate;
import graph.io.graphml.input.ParseContextDelegate;

public class EdgeLabelDeserializerImpl extends GraphBase
        implements EdgeLabelDeserializer
{
    /**
     * Kept with its concrete deserializer type so that onHandleDeserialization can reach it
     * without a cast.
     */
    private final EdgeLabelDeserializerDelegate _delegee;

    public EdgeLabelDeserializerImpl(final graph.io.graphml.graph2d.EdgeLabelDeserializerDelegate delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    /**
     * Nothing is caught here, so any Throwable raised while the delegate handles the event reaches
     * the caller.
     */
    public void onHandleDeserialization(DeserializationEvent _deserializationEvent) throws Throwable
    {
        // The event is unwrapped before forwarding because the delegate accepts only its own event
        // type, not the public one.
        _delegee.onHandleDeserialization((DeserializationEventDelegate) GraphBase.unwrap(_deserializationEvent, DeserializationEventDelegate.class));
    }

//----------------------------------------------------------------------------
// implementations for nested interfaces
//----------------------------------------------------------------------------

    public static class PreferredPlacementDescriptorDeserializerImpl extends GraphBase
            implements EdgeLabelDeserializer.PreferredPlacementDescriptorDeserializer
    {
        /**
         * The preferred-placement descriptor deserializer keeps its own delegate rather than
         * sharing the outer class's one; apart from that it follows the same event-forwarding
         * pattern.
         */
        private final PreferredPlacementDescriptorDeserializerDelegate _delegee;

        public PreferredPlacementDescriptorDeserializerImpl(final graph.io.graphml.graph2d.PreferredPlacementDescriptorDeserializerDelegate delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        public void onHandleDeserialization(DeserializationEvent _deserializationEvent) throws Throwable
        {
            // Errors from the delegate propagate unchanged, as in the outer class.
            _delegee.onHandleDeserialization((DeserializationEventDelegate) GraphBase.unwrap(_deserializationEvent, DeserializationEventDelegate.class));
        }

    }

    /**
     * Binds the event-forwarding pattern to the smart edge-label model delegate; its handler does
     * nothing beyond unwrapping the event and passing it on.
     */
    public static class SmartEdgeLabelModelDeserializerImpl extends GraphBase
            implements EdgeLabelDeserializer.SmartEdgeLabelModelDeserializer
    {
        private final SmartEdgeLabelModelDeserializerDelegate _delegee;

        public SmartEdgeLabelModelDeserializerImpl(final graph.io.graphml.graph2d.SmartEdgeLabelModelDeserializerDelegate delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        public void onHandleDeserialization(DeserializationEvent _deserializationEvent) throws Throwable
        {
            _delegee.onHandleDeserialization((DeserializationEventDelegate) GraphBase.unwrap(_deserializationEvent, DeserializationEventDelegate.class));
        }

    }

    /**
     * Binds the same event forwarding to the rotated slider edge-label model delegate, with a
     * separate delegate instance per wrapper.
     */
    public static class RotatedSliderEdgeLabelModelDeserializerImpl extends GraphBase
            implements EdgeLabelDeserializer.RotatedSliderEdgeLabelModelDeserializer
    {
        private final RotatedSliderEdgeLabelModelDeserializerDelegate _delegee;

        public RotatedSliderEdgeLabelModelDeserializerImpl(final graph.io.graphml.graph2d.RotatedSliderEdgeLabelModelDeserializerDelegate delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        public void onHandleDeserialization(DeserializationEvent _deserializationEvent) throws Throwable
        {
            _delegee.onHandleDeserialization((DeserializationEventDelegate) GraphBase.unwrap(_deserializationEvent, DeserializationEventDelegate.class));
        }

    }

    /**
     * Binds the same event forwarding to the rotated discrete edge-label model delegate; like the
     * others, it declares Throwable and catches nothing.
     */
    public static class RotatedDiscreteEdgeLabelModelDeserializerImpl extends GraphBase
            implements EdgeLabelDeserializer.RotatedDiscreteEdgeLabelModelDeserializer
    {
        private final RotatedDiscreteEdgeLabelModelDeserializerDelegate _delegee;

        public RotatedDiscreteEdgeLabelModelDeserializerImpl(final graph.io.graphml.graph2d.RotatedDiscreteEdgeLabelModelDeserializerDelegate delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        public void onHandleDeserialization(DeserializationEvent _deserializationEvent) throws Throwable
        {
            _delegee.onHandleDeserialization((DeserializationEventDelegate) GraphBase.unwrap(_deserializationEvent, DeserializationEventDelegate.class));
        }

    }

    /**
     * Unlike the other nested classes, this one handles no events; it forwards one
     * configuration-creation call.
     */
    public static class ConfigurationFactoryImpl extends GraphBase
            implements EdgeLabelDeserializer.ConfigurationFactory
    {
        private final ConfigurationFactoryDelegate _delegee;

        public ConfigurationFactoryImpl(final graph.io.graphml.graph2d.ConfigurationFactoryDelegate delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        /**
         * Declares no checked exceptions and returns nothing to the caller. The label and the
         * parse context are unwrapped to their delegate types, and the DOM node is passed straight
         * through.
         */
        public void createConfiguration(EdgeLabel _edgeLabel, org.w3c.dom.Node _node, GraphMLParseContext _graphMLParseContext)
        {
            _delegee.createConfiguration((EdgeLabelDelegate) GraphBase.unwrap(_edgeLabel, EdgeLabelDelegate.class), _node, (ParseContextDelegate) GraphBase.unwrap(_graphMLParseContext, ParseContextDelegate.class));
        }

    }

}
