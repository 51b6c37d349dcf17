package unnamed;

/** The image id behind each of ImageBank's banks; 0 where a bank has no image. */
public final class ResourceIndex {
	private static final byte[] banks = {97, 98, 77, 103, 110, 111, 99, 105, 100, 2, 5, 8, 12, 22, 23, 0, 106, 107, 0, 0, 104};

	public static byte resolve(byte bank) {
		// A bank outside 0 to 20 throws ArrayIndexOutOfBoundsException.
		return banks[bank];
	}
}
