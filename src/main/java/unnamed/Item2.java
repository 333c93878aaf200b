/*
 * Plain holder for an item's name, type, count, quality and level.
 */
package unnamed;

final class Item2
{
	String itemName;
	byte itemType;
	byte itemCount;
	byte itemQuality;
	byte itemLevel;
}
