package scope;

/**
 * The scope a data-store read or write runs in (DataStoreReader.read, DataStoreWriter.write); it
 * is passed through unchanged, so it declares no members.
 */
public interface StoreScope {
}
