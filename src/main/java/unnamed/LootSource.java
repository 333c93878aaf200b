package unnamed;

/**
 * What ItemMenu picks up from (state 31): a drop on the map, whose object id goes with every
 * pick-up request.
 */
public final class LootSource {
   public MapBlock source;

   public LootSource(MapBlock source) {
      this.source = source;
   }
}
