package unnamed;

public interface BoundValue {
}
