/*
 * Holds a block id, a size and five byte-array slots, each initially null.
 */
package unnamed;

final class ResourceBlock
{
	short blockId;
	long size;
	byte[][] data = new byte[5][];
}
