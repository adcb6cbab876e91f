package app.layout.bend;

// Marker type for the package-visible constructor of DelegatingLayout.
class EmptyMarker {}
