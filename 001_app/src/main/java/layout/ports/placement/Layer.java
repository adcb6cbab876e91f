package layout.ports.placement;

public class Layer {
}
