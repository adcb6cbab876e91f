package app.overlay;

/**
 * Empty placeholder class.
 */
class UnusedToken {}
