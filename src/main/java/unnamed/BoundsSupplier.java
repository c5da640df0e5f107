package unnamed;

public interface BoundsSupplier {
    Object invoke();
}
