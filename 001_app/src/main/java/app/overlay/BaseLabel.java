package app.overlay;

public class BaseLabel {
}
