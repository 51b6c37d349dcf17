/*
 * Holds two single-entry id arrays as shared interface constants.
 */
package unnamed;

public interface Indices {
	final int[] primaryIds = {176};
	final int[] secondaryIds = {208};

}
