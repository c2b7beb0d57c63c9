/*
 * Contract for resolving a string row id into a Lookup.SearchResult.
 */
package unnamed;

public interface Resolver {

    Lookup.SearchResult resolve(String rowId);
}
