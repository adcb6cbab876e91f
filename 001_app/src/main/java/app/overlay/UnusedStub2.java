package app.overlay;

/**
 * Empty placeholder class.
 */
class UnusedStub2 {}
