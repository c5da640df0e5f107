package unnamed;

public final class OwnedUnaryFunction extends LambdaBase implements UnaryFunction {

    public final int variant;
    public final ViewOwner owner;

    public OwnedUnaryFunction(ViewOwner viewOwner, int i) {
        super(1);
        this.variant = i;
        this.owner = viewOwner;
    }

    @Override // unnamed.UnaryFunction
    public final Object invoke(Object obj) {
        // Variant 0 maps an effect scope to a DisposalResult bound to the owner. Every other
        // variant takes a packed size, invalidates the owner's layout and returns
        // UnitValue.INSTANCE.
        switch (this.variant) {
            case 0:
                return new DisposalResult(4, this.owner);
            default:
                this.owner.invalidateLayout();
                return UnitValue.INSTANCE;
        }
    }
}
