/*
 * Adapts an edge-label serializer delegate and four nested helper delegates to the public
 * serializer interfaces. Every class here takes a serialization event, converts it to the delegate
 * event type with GraphBase.unwrap and forwards it, so all output work happens in the delegates.
 * Each instance keeps only its own delegate, which it also passes to the GraphBase constructor.
 * The nested classes mirror the deserializer side, except that this file has no configuration
 * factory.
 */
package com.intellij.openapi.graph.impl.io.graphml.graph2d;

import com.intellij.openapi.graph.impl.GraphBase;
import com.intellij.openapi.graph.io.graphml.graph2d.EdgeLabelSerializer;
import com.intellij.openapi.graph.io.graphml.output.SerializationEvent;

import graph.io.graphml.graph2d.EdgeLabelSerializerDelegate;
import graph.io.graphml.graph2d.PreferredPlacementDescriptorSerializerDelegate;
import graph.io.graphml.graph2d.RotatedDiscreteEdgeLabelModelSerializerDelegate;
import graph.io.graphml.graph2d.RotatedSliderEdgeLabelModelSerializerDelegate;
import graph.io.graphml.graph2d.SmartEdgeLabelModelSerializerDelegate;
import graph.io.graphml.output.SerializationEventDelegate;

public class EdgeLabelSerializerImpl extends GraphBase
        implements EdgeLabelSerializer
{
    /**
     * Kept with its concrete serializer type so that onHandleSerialization can forward to it
     * directly.
     */
    private final EdgeLabelSerializerDelegate _delegee;

    public EdgeLabelSerializerImpl(final graph.io.graphml.graph2d.EdgeLabelSerializerDelegate delegee)
    {
        super(delegee);
        _delegee = delegee;
    }


    /**
     * Any Throwable raised while the delegate serializes the label reaches the caller, because
     * nothing is caught here.
     */
    public void onHandleSerialization(SerializationEvent _serializationEvent) throws Throwable
    {
        _delegee.onHandleSerialization((SerializationEventDelegate) GraphBase.unwrap(_serializationEvent, SerializationEventDelegate.class));
    }

//----------------------------------------------------------------------------
// implementations for nested interfaces
//----------------------------------------------------------------------------

    public static class PreferredPlacementDescriptorSerializerImpl extends GraphBase
            implements EdgeLabelSerializer.PreferredPlacementDescriptorSerializer
    {
        /**
         * The preferred-placement descriptor serializer has a delegate of its own, independent of
         * the outer instance's delegate.
         */
        private final PreferredPlacementDescriptorSerializerDelegate _delegee;

        public PreferredPlacementDescriptorSerializerImpl(final graph.io.graphml.graph2d.PreferredPlacementDescriptorSerializerDelegate delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        public void onHandleSerialization(SerializationEvent _serializationEvent) throws Throwable
        {
            _delegee.onHandleSerialization((SerializationEventDelegate) GraphBase.unwrap(_serializationEvent, SerializationEventDelegate.class));
        }

    }

    /**
     * Forwards serialization events for the smart edge-label model to its delegate after
     * unwrapping them.
     */
    public static class SmartEdgeLabelModelSerializerImpl extends GraphBase
            implements EdgeLabelSerializer.SmartEdgeLabelModelSerializer
    {
        private final SmartEdgeLabelModelSerializerDelegate _delegee;

        public SmartEdgeLabelModelSerializerImpl(final graph.io.graphml.graph2d.SmartEdgeLabelModelSerializerDelegate delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        public void onHandleSerialization(SerializationEvent _serializationEvent) throws Throwable
        {
            _delegee.onHandleSerialization((SerializationEventDelegate) GraphBase.unwrap(_serializationEvent, SerializationEventDelegate.class));
        }

    }

    /**
     * Forwards serialization events for the rotated slider edge-label model to its own delegate.
     */
    public static class RotatedSliderEdgeLabelModelSerializerImpl extends GraphBase
            implements EdgeLabelSerializer.RotatedSliderEdgeLabelModelSerializer
    {
        private final RotatedSliderEdgeLabelModelSerializerDelegate _delegee;

        public RotatedSliderEdgeLabelModelSerializerImpl(final graph.io.graphml.graph2d.RotatedSliderEdgeLabelModelSerializerDelegate delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        public void onHandleSerialization(SerializationEvent _serializationEvent) throws Throwable
        {
            _delegee.onHandleSerialization((SerializationEventDelegate) GraphBase.unwrap(_serializationEvent, SerializationEventDelegate.class));
        }

    }

    /**
     * Forwards serialization events for the rotated discrete edge-label model to its own delegate.
     */
    public static class RotatedDiscreteEdgeLabelModelSerializerImpl extends GraphBase
            implements EdgeLabelSerializer.RotatedDiscreteEdgeLabelModelSerializer
    {
        private final RotatedDiscreteEdgeLabelModelSerializerDelegate _delegee;

        public RotatedDiscreteEdgeLabelModelSerializerImpl(final graph.io.graphml.graph2d.RotatedDiscreteEdgeLabelModelSerializerDelegate delegee)
        {
            super(delegee);
            _delegee = delegee;
        }


        public void onHandleSerialization(SerializationEvent _serializationEvent) throws Throwable
        {
            // As in the sibling classes, the event is unwrapped to the delegate's event type and
            // any failure propagates unchanged.
            _delegee.onHandleSerialization((SerializationEventDelegate) GraphBase.unwrap(_serializationEvent, SerializationEventDelegate.class));
        }

    }

}
