package snapshot;

/**
 * The data a store holds at one moment, as DataStoreReader.getData returns it; callers only pass
 * it on, so it declares no members.
 */
public interface DataSnapshot {
}
