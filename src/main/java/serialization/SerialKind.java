package serialization;

/**
 * The kind of a serialized form (as SerialDescriptor.getKind returns it); each kind is a
 * subclass. Nothing here asks a kind for more than its type.
 */
public abstract class SerialKind {
}
