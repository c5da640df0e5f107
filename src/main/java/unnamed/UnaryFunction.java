/*
 * A one-argument callback taking and returning untyped Objects.
 */
package unnamed;

public interface UnaryFunction {
    Object invoke(Object value);
}
