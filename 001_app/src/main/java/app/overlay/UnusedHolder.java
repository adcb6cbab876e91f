package app.overlay;

/**
 * Empty placeholder class.
 */
class UnusedHolder {}
