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
        ViewOwner viewOwner = this.owner;
        // Variant 0 maps an EffectScope to a DisposalResult bound to the owner. Every other
        // variant takes a PackedValue, invalidates the owner's layout and returns
        // UnitValue.INSTANCE.
        switch (this.variant) {
            case 0:
                EffectScope effectScope = (EffectScope) obj;
                return new DisposalResult(4, viewOwner);
            default:
                long packed = ((PackedValue) obj).packed;
                viewOwner.invalidateLayout();
                return UnitValue.INSTANCE;
        }
    }
}
